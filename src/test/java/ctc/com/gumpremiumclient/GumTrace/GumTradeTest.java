/*
 * Tests the collection and hand-over trade end to end under Robolectric with native graphics, so
 * the QR bitmaps the screens draw have real pixels for ZXing to decode. Helpers build each stage
 * on the last: collectionQrScreen, then confirmationOf on a second login made by otherPhone, then
 * storeCollection and weighing, then handOver and dealerScans, then approveWith. Screen output is
 * read by qrTexts, which walks the window's views, and input reaches a reader through scan, which
 * calls the reader's private BarcodeCallback. The tests share the app's database through
 * TradeService, the stored gum code in GumTraceCommon, the WorkManager jobs tagged ALARM_EXEC and
 * the test server queried by serverGet. Readers opened under one login are fed only after the
 * intended user has signed in again.
 */
package ctc.com.gumpremiumclient.GumTrace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.work.Data;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

import ctc.com.gumpremiumclient.Constant;
import ctc.com.gumpremiumclient.DB.CsTradeData;
import ctc.com.gumpremiumclient.DB.CsTradeItemData;
import ctc.com.gumpremiumclient.DB.Database;
import ctc.com.gumpremiumclient.DB.GumOpenHelper;
import ctc.com.gumpremiumclient.DB.OfflineData;
import ctc.com.gumpremiumclient.DB.Service.TradeService;
import ctc.com.gumpremiumclient.DB.UserEntry;
import ctc.com.gumpremiumclient.Def.Errors;
import ctc.com.gumpremiumclient.GumTestBase;
import ctc.com.gumpremiumclient.MenuActivity;
import ctc.com.gumpremiumclient.R;
import ctc.com.gumpremiumclient.Receiver.ControlReciever;
import ctc.com.gumpremiumclient.SharedData;
import ctc.com.gumpremiumclient.Util.AlarmUtil;
import ctc.com.gumpremiumclient.Util.CipherUtil;
import ctc.com.gumpremiumclient.Util.DatetimeUtil;
import ctc.com.gumpremiumclient.Worker.ControlWorker;

/**
 * Gum trade: the collector's collection QR, the smallholder's confirmation, the collector's approval, the
 * hand-over QR and the dealer's approval, online and queued. QR texts are read off the screen that shows
 * them and handed to the scanning screen through the scanner library's callback.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GumTradeTest extends GumTestBase {

    // ------------------------------------------------------------------ jobs

    @Test
    public void collectorRecordsACollectionAndShowsItsQr() {
        // Row 1 of group 1 gets the amount and row 0 stays empty, so the QR should list a single
        // record.
        GumTraceCsOutputQRActivity output = collectionQrScreen("70");

        List<String> codes = qrTexts(output);
        assertEquals(1, codes.size());
        // The screen's QR text is ciphered, so it is decoded before the lines are compared.
        String[] lines = CipherUtil.decode4str(codes.get(0)).split("\n");
        assertEquals("-=-=-=-=-=-=-", lines[0]);
        assertEquals("collector001", lines[4]);
        assertEquals("1", lines[6]);
        assertEquals(8, lines.length);
        assertTrue(lines[7], lines[7].startsWith("smallholder01,Siti Rahayu,70,"));
    }

    @Test
    public void smallholderScansTheCollectionQrAndShowsTheConfirmation() {
        String[] lines = CipherUtil.decode4str(confirmationOf("smallholder01",
                qrTexts(collectionQrScreen("70")).get(0))).split("\n");
        assertEquals("-=-=-=-=-=-=-=-", lines[0]);
        assertEquals("collector001", lines[2]);
        assertEquals("smallholder01", lines[5]);
        assertEquals("70", lines[7]);
        assertEquals(11, lines.length);
    }

    @Test
    public void collectorApprovesTheConfirmedCollectionAndClearsTheGroupsHistory() {
        GumTraceCsOutputQRActivity output = collectionQrScreen("70");
        String collection = qrTexts(output).get(0);
        // The collector's reader is opened while the collector is still signed in, before the
        // smallholder's login below.
        click(output, R.id.btn_input_confirm_qr);
        GumTraceReaderQrCodeActivity collectorReader = next(output, GumTraceReaderQrCodeActivity.class);
        String confirmation = confirmationOf("smallholder01", collection);
        // The collector signs in again before his earlier reader is fed the smallholder's
        // confirmation.
        otherPhone("collector001", "Coll1234", MenuActivity.class);

        scan(collectorReader, confirmation);
        GumTraceCsApproveActivity approve = next(collectorReader, GumTraceCsApproveActivity.class);
        click(approve, R.id.btn_gum_trace_approve);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(approve.getString(R.string.msg_agreement_completed), awaitDialogMessage());
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        GumTraceCsDataRegistActivity regist = next(approve, GumTraceCsDataRegistActivity.class);
        // After the approval, the amount saved for the second row (70) shows in column 3 with a Kg
        // suffix.
        assertEquals("70Kg", savedAmount(regist, 1));

        // Clearing the group, after Yes, resets the saved amount shown to zero.
        click(regist, R.id.btn_clear);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals("0Kg", savedAmount(regist, 1));
    }

    @Test
    public void collectorWeighsTheGroupAndShowsTheHandOverQr() {
        // The stored collection is 70 + 50 = 120 kg and 118 lies inside the allowed range, so no
        // dialog stops the hand-over.
        GumTraceDcOutputConfirmQRActivity output = handOverScreen("118");
        String[] lines = CipherUtil.decode4str(qrTexts(output).get(0)).split("\n");
        assertEquals("-=-=-=-=-=-", lines[0]);
        assertEquals("collector001", lines[2]);
        assertEquals("1", lines[4]);
        assertEquals("118", lines[5]);
        assertEquals("1", lines[6]);
        // The latitude line carries the simulated fix of -1.6 written with eight decimals.
        assertEquals("-1.60000000", lines[8]);
        assertEquals("0", lines[10]);
        assertEquals(13, lines.length);
        assertTrue(lines[11], lines[11].contains(",smallholder01,70,"));

        // finishing the hand-over, the group's stored collection is cleared
        click(output, R.id.btn_finish);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        // The collector's stored group list must be empty once the hand-over is finished.
        assertTrue(trade().getRegistGroupSubList("collector001").isEmpty());
    }

    @Test
    public void dealerScansTheHandOverAndApprovesItOnline() {
        // The hand-over text is passed still ciphered, as the screen shows it; the reader's
        // started intent is reused to open the approval.
        Intent scanned = dealerScans("dealerM0002", qrTexts(handOverScreen("118")).get(0));
        GumTraceDcApproveActivity approve = open(GumTraceDcApproveActivity.class, scanned);
        // This dealer has no earlier hand-over in this test, and the first-time box starts
        // checked.
        assertTrue(((CheckBox) approve.findViewById(R.id.cb_first_time)).isChecked());

        approveWith(approve, "BH7001TA");
        assertEquals(approve.getString(R.string.msg_agreement_first_time), awaitDialogMessage());
        // The online approval reached the server: the dealer's trade list now contains the new
        // truck.
        assertTrue(serverGet("/tradeDataList?loginId=dealerM0002").contains("BH7001TA"));
    }

    @Test
    public void dealerApprovesOfflineAndTheQueueIsSentLater() throws Exception {
        Intent scanned = dealerScans("dealerM0002", qrTexts(handOverScreen("118")).get(0));
        GumTraceDcApproveActivity approve = open(GumTraceDcApproveActivity.class, scanned);
        ProxySelector network = ProxySelector.getDefault();
        // Port 0 makes the system pick a free port; closing the socket leaves nobody listening on
        // it.
        try (ServerSocket closed = new ServerSocket(0)) {
            int deadPort = closed.getLocalPort();
            closed.close();
            // the phone loses its connection: every request goes to a port nobody listens on
            ProxySelector.setDefault(new ProxySelector() {
                @Override
                public List<Proxy> select(URI uri) {
                    return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", deadPort)));
                }

                @Override
                public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
                }
            });
            approveWith(approve, "BH7003TA");
            // The failed send shows the communication error first; after Yes the approval still
            // completes, and the next assertion shows it was queued.
            assertEquals(approve.getString(R.string.msg_communication_error), awaitDialogMessage());
            clickDialog(DialogInterface.BUTTON_POSITIVE);
            assertEquals(approve.getString(R.string.msg_agreement_completed), awaitDialogMessage());
        } finally {
            // The default selector is restored in finally, so the later server calls here and in
            // other tests reach the server again.
            ProxySelector.setDefault(network);
        }
        assertEquals(1, trade().findOfflineData().size());
        // Queueing the approval leaves exactly one unfinished WorkManager job tagged ALARM_EXEC.
        assertEquals(1, waiting());

        // with the alarm gone, the receiver schedules the send again after a reboot
        AlarmUtil.clearAlarm(app);
        assertEquals(0, waiting());
        // A boot-completed broadcast to the receiver schedules the job again.
        new ControlReciever().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(1, waiting());

        // the worker sends the queue
        new ControlWorker(app, new WorkerParameters(UUID.randomUUID(), Data.EMPTY, Collections.emptyList(),
                new WorkerParameters.RuntimeExtras(), 0, 0, Runnable::run, null, null, null, null)).doWork();
        assertQueueEmpty();
        // After the queue is sent, no alarm remains.
        assertFalse(AlarmUtil.isAlarm(app));
        assertTrue(serverGet("/tradeDataList?loginId=dealerM0002").contains("BH7003TA"));
    }

    // ------------------------------------------------------------------ rules

    @Test
    public void collectionEntryChecksItsInput() {
        MenuActivity menu = signIn("collector001", "Coll1234", MenuActivity.class);
        GumTraceCsDataRegistActivity regist = tapMenu(menu, R.string.word_gum_trace_cs_data_regist,
                GumTraceCsDataRegistActivity.class);
        // Reading row 1 is used only to wait until the list has its rows.
        savedAmount(regist, 1);
        click(regist, R.id.btn_qr_create);
        assertEquals(regist.getString(R.string.error_gum_no_input), awaitDialogMessage());
        // Zero is refused with the message for an amount under 1; twelve is accepted below.
        typeRow(regist, 0, "0");
        click(regist, R.id.btn_qr_create);
        assertEquals(regist.getString(R.string.error_gum_input_1_over), awaitDialogMessage());
        typeRow(regist, 0, "12");
        ListView list = regist.findViewById(R.id.lv_gum_trace_cs_regist_list);
        // the tapping end picked before its start (a month ago)
        assertTrue(list.getChildAt(0).findViewById(R.id.col5).performClick());
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        LocalDate end = LocalDate.now().minusMonths(2);
        // DatePickerDialog months are 0-based, so getMonthValue is lowered by one.
        picker.updateDate(end.getYear(), end.getMonthValue() - 1, end.getDayOfMonth());
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        click(regist, R.id.btn_qr_create);
        assertEquals(regist.getString(R.string.error_tapping_start_later_than_end), awaitDialogMessage());
        // None of the refusals above started another screen.
        assertNull(shadowOf(regist).getNextStartedActivity());
    }

    @Test
    public void weighingChecksTheWeightAgainstTheConfiguredRange() {
        // group 1 holds 70 + 50 kg; the configured range is -10 % .. +20 %: 108 .. 144 kg
        GumTraceDcDataRegistActivity regist = weighingScreen();
        click(regist, R.id.btn_qr_create);
        assertEquals(regist.getString(R.string.error_gum_trace_dc_data_input_no_gum_amount), awaitDialogMessage());
        for (String weight : new String[]{"107", "145"}) {
            type(regist, R.id.ed_gum_measure_weight, weight);
            click(regist, R.id.btn_qr_create);
            // 107 and 145 each fall outside the range and raise a confirmation; No keeps the
            // screen without starting anything.
            assertEquals(regist.getString(R.string.msg_confirm_iligal_gum_weight), awaitDialogMessage());
            clickDialog(DialogInterface.BUTTON_NEGATIVE);
            assertNull(shadowOf(regist).getNextStartedActivity());
        }
        for (String weight : new String[]{"108", "144"}) {
            type(regist, R.id.ed_gum_measure_weight, weight);
            click(regist, R.id.btn_qr_create);
            // The default is true, so the assertion passes only if the extra is present and false.
            assertFalse(shadowOf(regist).getNextStartedActivity().getBooleanExtra("weightflg", true));
        }
        type(regist, R.id.ed_gum_measure_weight, "145");
        click(regist, R.id.btn_qr_create);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        // Confirming an out-of-range weight with Yes starts the next screen with weightflg set to
        // true.
        assertTrue(shadowOf(regist).getNextStartedActivity().getBooleanExtra("weightflg", false));
        // weighed again within the range, the load is no longer flagged
        type(regist, R.id.ed_gum_measure_weight, "120");
        click(regist, R.id.btn_qr_create);
        // An in-range weight after a flagged one clears the flag on the next intent.
        assertFalse(shadowOf(regist).getNextStartedActivity().getBooleanExtra("weightflg", true));
    }

    @Test
    public void collectionEntryShowsEachSmallholdersOwnSavedAmountAndSortsByIt() {
        MenuActivity menu = signIn("collector001", "Coll1234", MenuActivity.class);
        // smallholder01's id lies inside smallholder010's
        storeCollection(java.util.Arrays.asList(new String[]{"smallholder01", "Siti Rahayu", "1200"},
                new String[]{"smallholder010", "Dewi Lestari", "30"}));
        GumTraceCsDataRegistActivity regist = tapMenu(menu, R.string.word_gum_trace_cs_data_regist,
                GumTraceCsDataRegistActivity.class);
        // 1200 is shown with a grouping comma, and the row for the shorter id shows only its own
        // amount, not the 30 of the longer id that contains it.
        assertEquals("1,200Kg", savedAmount(regist, 1));
        assertEquals("1,200Kg", text(regist, R.id.tv_totalgum));
        // by saved amount, ascending then descending
        click(regist, R.id.title_col3);
        // The first click sorts column 3 ascending and the second descending, so the largest
        // amount ends up in row 0.
        click(regist, R.id.title_col3);
        waitFor("Siti first", () -> "1,200Kg".equals(savedAmount(regist, 0)));
    }

    @Test
    public void dealerApprovalFollowsTheServersAnswers() throws Exception {
        // a hand-over QR lasts 180 seconds
        String handOver = CipherUtil.decode4str(qrTexts(handOverScreen("118")).get(0));
        String shown = "\n" + handOver.split("\n")[1] + "\n";
        MenuActivity menu = otherPhone("dealerA0001", "Deal1234", MenuActivity.class);
        GumTraceReaderQrCodeActivity reader = tapMenu(menu, R.string.word_gum_trace_ds_input_qr,
                GumTraceReaderQrCodeActivity.class);
        // 181 seconds is just past the 180-second lifetime; 170 seconds is just inside it.
        scan(reader, CipherUtil.encode2str(handOver.replace(shown, "\n" + secondsAgo(181) + "\n")));
        assertEquals(reader.getString(R.string.error_gum_agreement_qr_expire), awaitDialogMessage());
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        scan(reader, CipherUtil.encode2str(handOver.replace(shown, "\n" + secondsAgo(170) + "\n")));
        // This intent is kept and reused below to open three approval screens.
        Intent scanned = shadowOf(reader).getNextStartedActivity();
        assertEquals(GumTraceDcApproveActivity.class.getName(), scanned.getComponent().getClassName());
        // back on the reader, another load's code carries only its own smallholders
        String other = handOver.replace(shown, "\n" + secondsAgo(10) + "\n").replace(",smallholder02,", ",smallholder03,");
        scan(reader, CipherUtil.encode2str(other));
        // The approval intent lists the QR's smallholder ids joined by commas, here after line
        // edits that swapped smallholder02 for smallholder03.
        assertEquals("smallholder01,smallholder03", shadowOf(reader).getNextStartedActivity().getStringExtra("smallholderUserId"));

        // continuing a gum code the server has never seen: FirstDataNotFound, and the screen stays
        GumTraceCommon.writeGumCodeInfo(app, new GumCodeInfo("dealerA0001_19990101000000", 1));
        GumTraceDcApproveActivity approve = open(GumTraceDcApproveActivity.class, scanned);
        approveWith(approve, "BH7002TA");
        // The dialog shows the string mapped from server answer "503" in
        // Errors.GumApprovalStringIdMap, and the screen stays open after it.
        assertEquals(approve.getString(Errors.GumApprovalStringIdMap.get("503")), awaitDialogMessage());
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertFalse(approve.isFinishing());
        // as a first time it is accepted
        ((CheckBox) approve.findViewById(R.id.cb_first_time)).setChecked(true);
        // The same load sent as a first time is accepted, and the phone now holds a code the
        // server knows.
        approveWith(approve, "BH7002TA");
        assertEquals(approve.getString(R.string.msg_agreement_first_time), awaitDialogMessage());

        // the next load continues that code, its truck picked from the saved list
        GumTraceDcApproveActivity second = open(GumTraceDcApproveActivity.class, scanned);
        // The truck field is emptied so the value seen afterwards can only come from the picked
        // list item.
        type(second, R.id.ed_gum_track_no, "");
        click(second, R.id.btn_gum_track_no);
        ListView trucks = ShadowDialog.getLatestDialog().findViewById(R.id.lv_track_no_list);
        // Item 1 is clicked with a view built by the adapter; the truck typed in the previous
        // approval must come back.
        trucks.performItemClick(trucks.getAdapter().getView(1, null, trucks), 1, 1);
        waitFor("the picked truck", () -> true);
        assertEquals("BH7002TA", ((TextView) second.findViewById(R.id.ed_gum_track_no)).getText().toString());
        // A null truck leaves the picked truck in place.
        approveWith(second, null);
        assertEquals(second.getString(R.string.msg_agreement_completed), awaitDialogMessage());

        // a phone whose code lags the server's: AlreadyEntry, resent once as a first time (codes are made to the second)
        GumCodeInfo sent = GumTraceCommon.readGumCodeInfo(app);
        // Lowering the stored sub code by one puts the phone behind the server, so the server
        // answers that the entry already exists.
        GumTraceCommon.writeGumCodeInfo(app, new GumCodeInfo(sent.getGumCode(), sent.getGumSubCode() - 1));
        // Sleeping over one second makes sure a code made from the current second differs from the
        // code created above.
        Thread.sleep(1100);
        GumTraceDcApproveActivity third = open(GumTraceDcApproveActivity.class, scanned);
        approveWith(third, null);
        assertEquals(third.getString(R.string.msg_reagreement_first_time), awaitDialogMessage());
    }

    @Test
    public void offlineQueueActsOnEachAnswer() throws Exception {
        String now = DatetimeUtil.getUTCDatetimeStr();
        // The server's count before this test's rows is the baseline, since earlier loads with the
        // same truck may exist.
        int sent = sentLoads();
        // accepted: sent and removed
        queue("dealerA0001", "QA_" + now, "1", now);
        sendQueue();
        assertQueueEmpty();
        assertEquals(sent + 1, sentLoads());
        // FirstDataNotFound (a later sub code of an unknown code), or AlreadyEntry (a first time of a known code):
        // renumbered as a new first-time code and sent
        queue("dealerA0001", "QB_" + now, "0", now);
        sendQueue();
        assertQueueEmpty();
        queue("dealerA0001", "D0005_20250105030800", "1", now);
        sendQueue();
        assertQueueEmpty();
        assertEquals(sent + 3, sentLoads());
        // denied by the system (not a dealer), or refused as expired: the queue stops and keeps the row
        for (String[] row : new String[][]{{"collector001", now}, {"dealerA0001", "20200101000000"}}) {
            // Each kept row must be deleted by hand before the next case, because queue returns
            // the first row in the table.
            OfflineData kept = queue(row[0], "QC_" + now, "1", row[1]);
            sendQueue();
            assertEquals(1, trade().findOfflineData().size());
            trade().deleteOfflineData(kept);
        }
        // older than 72 hours: removed unsent
        queue("dealerA0001", "QD_" + now, "1", now);
        // The update has no where clause, so it sets createDate on every queued row, which here is
        // the single row just added.
        Database db = new Database(new GumOpenHelper(app));
        db.open();
        android.content.ContentValues created = new android.content.ContentValues();
        created.put("createDate", "20200101000000");
        db.update("OfflineData", created, null, null);
        db.close();
        sendQueue();
        assertQueueEmpty();
        // The count is still three above the baseline: the stale row was dropped without being
        // sent.
        assertEquals(sent + 3, sentLoads());
    }

    @Test
    public void readersRejectForeignExpiredAndMisaddressedCodes() {
        GumTraceCsOutputQRActivity output = collectionQrScreen("70");
        String collection = qrTexts(output).get(0);
        click(output, R.id.btn_input_confirm_qr);
        GumTraceReaderQrCodeActivity collectorReader = next(output, GumTraceReaderQrCodeActivity.class);
        String plain = CipherUtil.decode4str(collection);
        // Moving the record to smallholder02 makes the code addressed to the smallholder who signs
        // in next.
        String forSmallholder02 = plain.replace("smallholder01,", "smallholder02,");
        MenuActivity menu = otherPhone("smallholder02", "Farm1234", MenuActivity.class);
        GumTraceReaderQrCodeActivity reader = tapMenu(menu, R.string.word_gum_trace_ds_input_qr,
                GumTraceReaderQrCodeActivity.class);
        // not the app's code: ignored
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        scan(reader, "https://example.invalid/not-a-gum-code");
        // Text that is not one of the app's codes raises no new dialog and starts nothing.
        assertSame(before, ShadowAlertDialog.getLatestAlertDialog());
        assertNull(shadowOf(reader).peekNextStartedActivity());
        // smallholder01's collection only: not for smallholder02
        scan(reader, collection);
        assertEquals(reader.getString(R.string.error_msg_gum_trace_reader_qr_code_illegal_confirm_qr), awaitDialogMessage());
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        // a collection QR lasts 120 minutes
        scan(reader, CipherUtil.encode2str(forSmallholder02.replace(plain.split("\n")[3], secondsAgo(121 * 60))));
        assertEquals(reader.getString(R.string.error_gum_agreement_qr_expire), awaitDialogMessage());
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        scan(reader, CipherUtil.encode2str(forSmallholder02.replace(plain.split("\n")[3], secondsAgo(119 * 60))));
        String confirmation = CipherUtil.decode4str(qrTexts(next(reader, GumTraceCsOutputConfirmQRActivity.class)).get(0));
        // back on the reader, a code without him is refused again
        scan(reader, collection);
        assertEquals(reader.getString(R.string.error_msg_gum_trace_reader_qr_code_illegal_confirm_qr), awaitDialogMessage());
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertNull(shadowOf(reader).peekNextStartedActivity());

        // the collector's reader: a confirmation lasts 120 minutes, and must be addressed to him
        otherPhone("collector001", "Coll1234", MenuActivity.class);
        scan(collectorReader, CipherUtil.encode2str(confirmation.replace(confirmation.split("\n")[10], secondsAgo(121 * 60))));
        assertEquals(reader.getString(R.string.error_gum_agreement_qr_expire), awaitDialogMessage());
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        // Only the collector's id line is changed, so the refusal comes from the address alone.
        scan(collectorReader, CipherUtil.encode2str(confirmation.replace("\ncollector001\n", "\ncollector004\n")));
        // The message is read through the smallholder's reader, since both readers share the same
        // string resources.
        assertEquals(reader.getString(R.string.error_msg_gum_trace_reader_qr_code_illegal_confirm_qr), awaitDialogMessage());
        assertNull(shadowOf(collectorReader).peekNextStartedActivity());
    }

    @Test
    public void longListsArePagedUnderTheLengthLimitAndReadPageByPage() throws Exception {
        // A fixed seed makes the 60 ids, names and 10..99 kg amounts the same on every run; the
        // ids are 40 random bits in base 36 after "sh".
        Random random = new Random(6);
        List<String[]> smallholders = new ArrayList<>();
        for (int i = 0; i < 60; i++) {
            smallholders.add(new String[]{"sh" + Long.toString(random.nextLong() & 0xffffffffffL, 36),
                    "Farmer " + Long.toString(random.nextLong() & 0xffffffL, 36), String.valueOf(10 + random.nextInt(90))});
        }
        // the collection QR of a 60-smallholder group (4, on the collector's roster)
        MenuActivity menu = signIn("collector001", "Coll1234", MenuActivity.class);
        for (int i = 0; i < smallholders.size(); i++) {
            UserEntry entry = new UserEntry();
            entry.collectorUserId = "collector001";
            entry.smallholderIdentificationId = 100 + i;
            // Each smallholder is registered on the collector's roster in group 4, with status
            // "5".
            entry.status = "5";
            entry.groupSub = 4;
            entry.userName = smallholders.get(i)[1];
            entry.smallholderUserId = smallholders.get(i)[0];
            new GumOpenHelper(app).getUserService().registSmallholder(entry);
        }
        GumTraceCsDataRegistActivity regist = tapMenu(menu, R.string.word_gum_trace_cs_data_regist,
                GumTraceCsDataRegistActivity.class);
        savedAmount(regist, 1);
        ((Spinner) regist.findViewById(R.id.spinner_group)).setSelection(3);
        ListView list = regist.findViewById(R.id.lv_gum_trace_cs_regist_list);
        waitFor("group 4's rows", () -> list.getAdapter().getCount() == 60);
        for (int i = 0; i < 60; i++) {
            ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.col2)).setText("25");
        }
        click(regist, R.id.btn_qr_create);
        GumTraceCsOutputQRActivity collection = next(regist, GumTraceCsOutputQRActivity.class);
        assertPages(collection, qrTexts(collection), 7, 2, R.string.msg_gum_trace_output_qr_display, 60);

        // the hand-over QR of that many smallholders, read by the dealer page by page
        storeCollection(smallholders);
        int total = 0;
        // The weight typed is the exact sum of the stored amounts.
        for (String[] smallholder : smallholders) total += Integer.parseInt(smallholder[2]);
        GumTraceDcOutputConfirmQRActivity handOver = handOverScreen(smallholders, String.valueOf(total));
        List<String> pages = qrTexts(handOver);
        assertPages(handOver, pages, 11, 7, R.string.msg_gum_trace_dc_output_comfirm_qr_multiqr, 60);
        // The view with id 101 labels the page on show as current/total.
        assertEquals("1/" + pages.size(), ((TextView) handOver.findViewById(101)).getText().toString());
        MenuActivity dealerMenu = otherPhone("dealerM0002", "Deal1234", MenuActivity.class);
        GumTraceReaderQrCodeActivity reader = tapMenu(dealerMenu, R.string.word_gum_trace_ds_input_qr,
                GumTraceReaderQrCodeActivity.class);
        for (int i = 0; i < pages.size(); i++) {
            assertNull(shadowOf(reader).peekNextStartedActivity());
            scan(reader, pages.get(i));
            // The first page is scanned twice; the check at the top of the next pass shows the
            // duplicate starts nothing.
            if (i == 0) scan(reader, pages.get(0));
        }
        Intent scanned = shadowOf(reader).getNextStartedActivity();
        assertEquals(GumTraceDcApproveActivity.class.getName(), scanned.getComponent().getClassName());
        // Once the last page is read, the approval intent lists all 60 smallholder ids.
        assertEquals(60, scanned.getStringExtra("smallholderUserId").split(",").length);
    }

    // ------------------------------------------------------------------ helpers

    /**
     * Each page's scanned text is within the 700-character limit and carries its number on line noLine; the pages
     * hold every record once, and the screen tells how many pages to scan.
     */
    private static void assertPages(Activity screen, List<String> pages, int firstRecord, int noLine, int message, int records) {
        // More than one page must be drawn, or the test would not check any splitting.
        assertTrue(pages.size() > 1);
        // The screen's dialog must name the number of pages, formatted into the given string.
        assertEquals(String.format(screen.getString(message), pages.size()),
                awaitDialogMessage());
        Set<String> seen = new HashSet<>();
        for (int i = 0; i < pages.size(); i++) {
            // the screens measure a page with a stand-in page count (the hand-over 10, the collection the count
            // before it grew), so the page they draw may come out one cipher block (24 characters) longer
            assertTrue(pages.get(i).length() < 700 + 24);
            String[] lines = CipherUtil.decode4str(pages.get(i)).split("\n");
            // Page numbers count from 1 in the order the screen lays the images out.
            assertEquals(String.valueOf(i + 1), lines[noLine]);
            // A record seen on two pages makes HashSet.add return false and fails the test.
            for (int j = firstRecord; j < lines.length; j++) assertTrue(seen.add(lines[j]));
        }
        // The count of distinct records must equal the records sent, so no record is lost between
        // pages.
        assertEquals(records, seen.size());
    }

    /** Collector001 signs in, enters amounts for group 1 (rows by name: Bambang, Siti) and creates the QR. */
    private GumTraceCsOutputQRActivity collectionQrScreen(String sitiAmount) {
        MenuActivity menu = signIn("collector001", "Coll1234", MenuActivity.class);
        GumTraceCsDataRegistActivity regist = tapMenu(menu, R.string.word_gum_trace_cs_data_regist,
                GumTraceCsDataRegistActivity.class);
        // Row 1 is the second name in alphabetical order; row 0 stays empty.
        typeRow(regist, 1, sitiAmount);
        click(regist, R.id.btn_qr_create);
        return next(regist, GumTraceCsOutputQRActivity.class);
    }

    /** The smallholder, on his phone, scans the collection QR; the text of the confirmation QR he shows. */
    private String confirmationOf(String smallholder, String collection) {
        // The smallholder signs in as on his own phone, ending the collector's session first.
        MenuActivity menu = otherPhone(smallholder, "Farm1234", MenuActivity.class);
        GumTraceReaderQrCodeActivity reader = tapMenu(menu, R.string.word_gum_trace_ds_input_qr,
                GumTraceReaderQrCodeActivity.class);
        scan(reader, collection);
        return qrTexts(next(reader, GumTraceCsOutputConfirmQRActivity.class)).get(0);
    }

    private static String savedAmount(GumTraceCsDataRegistActivity regist, int row) {
        // Waits until the row exists, then returns column 3, the saved amount as the screen
        // formats it.
        ListView list = regist.findViewById(R.id.lv_gum_trace_cs_regist_list);
        waitFor("the rows", () -> list.getChildCount() > row);
        return ((TextView) list.getChildAt(row).findViewById(R.id.col3)).getText().toString();
    }

    private TradeService trade() {
        // Each call opens a new helper, so each use sees the database as it is at that moment.
        return new GumOpenHelper(app).getTradeService();
    }

    /**
     * 70 + 50 = 120, the total the weighing screen must show for group 1.
     */
    private static final List<String[]> GROUP_1 = java.util.Arrays.asList(
            new String[]{"smallholder01", "Siti Rahayu", "70"}, new String[]{"smallholder02", "Bambang Sutrisno", "50"});

    /** Collector001's approved collection of group 1 on his phone, as his approval stores it. */
    private void storeCollection(List<String[]> smallholders) {
        try {
            CsTradeData data = new CsTradeData();
            data.loginId = "collector001";
            data.entryUserId = "collector001";
            data.entryUserName = "Andi Saputra";
            data.groupSub = 1;
            data.tradeDate = DatetimeUtil.getUTCDatetimeStr();
            data.approvalDate = data.tradeDate;
            // The returned id links each item row to this trade row.
            int id = trade().registCsTradeData(data);
            for (String[] s : smallholders) {
                CsTradeItemData item = new CsTradeItemData();
                item.tradeDataId = id;
                item.smallholderUserId = s[0];
                item.smallholderUserName = s[1];
                item.smallholderGumAmount = s[2];
                item.smallholderTappingStartDate = "20250101";
                item.smallholderTappingEndDate = "20250131";
                item.createUserId = "collector001";
                trade().registCsTradeItemData(item);
            }
        } catch (Exception e) {
            // Any failure to store is turned into an assertion error, so a test cannot go on with
            // a missing collection.
            throw new AssertionError(e);
        }
    }

    /** Collector001 signs in, with group 1's collection approved, opens the weighing and picks group 1. */
    private GumTraceDcDataRegistActivity weighingScreen() {
        MenuActivity menu = signIn("collector001", "Coll1234", MenuActivity.class);
        storeCollection(GROUP_1);
        // The 120 expected here is the sum of GROUP_1's two amounts.
        return weighing(menu, "120");
    }

    private GumTraceDcDataRegistActivity weighing(MenuActivity menu, String total) {
        GumTraceDcDataRegistActivity regist = tapMenu(menu, R.string.word_gum_trace_dc_data_regist,
                GumTraceDcDataRegistActivity.class);
        Spinner group = regist.findViewById(R.id.spinner_group);
        // Position 1 of the group spinner selects group 1.
        group.setSelection(1);
        // The wait ends when the sum label shows the stored total, which proves the group's
        // collection has loaded.
        waitFor("group 1's total", () -> total.equals(
                ((TextView) regist.findViewById(R.id.tv_gum_sum_weight)).getText().toString()));
        return regist;
    }

    /** The hand-over QR screen for group 1 weighed at that weight, drawn at the GPS fix. */
    private GumTraceDcOutputConfirmQRActivity handOverScreen(String weight) {
        return handOver(weighingScreen(), weight);
    }

    /** The same for a collection stored beforehand, weighed at its total. */
    private GumTraceDcOutputConfirmQRActivity handOverScreen(List<String[]> smallholders, String total) {
        MenuActivity menu = otherPhone("collector001", "Coll1234", MenuActivity.class);
        // The label shows the total with a US grouping comma, for example 3245 as 3,245, while the
        // weight is typed without it.
        return handOver(weighing(menu, java.text.NumberFormat.getIntegerInstance(Locale.US).format(Integer.parseInt(total))), total);
    }

    private GumTraceDcOutputConfirmQRActivity handOver(GumTraceDcDataRegistActivity regist, String weight) {
        type(regist, R.id.ed_gum_measure_weight, weight);
        click(regist, R.id.btn_qr_create);
        GumTraceDcOutputConfirmQRActivity output = next(regist, GumTraceDcOutputConfirmQRActivity.class);
        // The fix is simulated after the screen is open; the wait then lasts until its QR image
        // can be decoded.
        gpsFix();
        waitFor("the QR", () -> !qrTexts(output).isEmpty());
        return output;
    }

    private void gpsFix() {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(-1.6);
        fix.setLongitude(103.6);
        // An accuracy of 5 m is set along with the time, and the fix goes to the application's
        // LocationManager.
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
    }

    /** The dealer, on his phone, scans the hand-over QR; what the reader starts. */
    private Intent dealerScans(String dealer, String handOver) {
        MenuActivity menu = otherPhone(dealer, "Deal1234", MenuActivity.class);
        GumTraceReaderQrCodeActivity reader = tapMenu(menu, R.string.word_gum_trace_ds_input_qr,
                GumTraceReaderQrCodeActivity.class);
        scan(reader, handOver);
        // The reader must have started the approval screen; its intent is returned so it can open
        // approval screens later.
        Intent started = shadowOf(reader).getNextStartedActivity();
        assertEquals(GumTraceDcApproveActivity.class.getName(), started.getComponent().getClassName());
        return started;
    }

    /** Enters the truck (null: as shown), confirms with Yes and gives the GPS fix the approval waits for. */
    private void approveWith(GumTraceDcApproveActivity approve, String truck) {
        Spinner factories = approve.findViewById(R.id.spinner_store_plan_factory);
        // The factory spinner must have more than one entry, meaning its list has loaded, before
        // the approval is pressed.
        waitFor("the factories", () -> factories.getCount() > 1);
        if (truck != null) type(approve, R.id.ed_gum_track_no, truck);
        click(approve, R.id.btn_gum_trace_data_confirm);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        // The fix comes after Yes, matching the order the approval tests expect.
        gpsFix();
    }

    private int waiting() throws Exception {
        int n = 0;
        // get() blocks on WorkManager's future; only jobs that are not finished count.
        for (WorkInfo info : WorkManager.getInstance(app).getWorkInfosByTag(Constant.ControlCommand.ALARM_EXEC.toString()).get()) {
            if (!info.getState().isFinished()) n++;
        }
        return n;
    }

    private OfflineData queue(String dealer, String gumCode, String firstTime, String entryDate) throws Exception {
        OfflineData row = new OfflineData();
        row.type = "C";
        row.loginId = dealer;
        row.entryUserId = dealer;
        row.createUserId = dealer;
        row.targetDate = DatetimeUtil.getUTCDatetimeStr();
        row.tradeDate = entryDate;
        row.receiveOrganization = "Sumber Jaya Dealer";
        row.deliveryUserId = "collector001";
        row.gumCode = gumCode;
        row.gumCodeSub = "1";
        row.gumAmount = "118";
        row.truckNumber = "BH7004TA";
        row.locationLat = row.dealerLocationLat = "-1.60000000";
        row.locationLong = row.dealerLocationLong = "103.60000000";
        row.firstTime = firstTime;
        row.groupSub = 1;
        row.weightDiffFlag = "0";
        trade().registOfflineData(row);
        // The first row is returned, which is this row only while the queue was empty before.
        return trade().findOfflineData().get(0);
    }

    /** How many of this test's queued loads (truck BH7004TA) the server holds. */
    private static int sentLoads() {
        // split with limit -1 keeps trailing empty pieces, so the piece count is the number of
        // matches plus one; two quoted trucks give three pieces, so 2.
        return serverGet("/tradeDataList?loginId=dealerA0001").split("\"BH7004TA\"", -1).length - 1;
    }

    private void sendQueue() {
        // GumOfflineFunc.execute is called directly here, on the test's thread.
        new GumOfflineFunc(app).execute();
    }

    private void assertQueueEmpty() {
        List<OfflineData> rows = trade().findOfflineData();
        // Both a null list and an empty list count as an empty queue.
        assertTrue(rows == null || rows.isEmpty());
    }

    private static String secondsAgo(int seconds) {
        SimpleDateFormat utc = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Seconds are multiplied as long; the result is formatted in UTC as yyyyMMddHHmmss, like
        // the QR time lines.
        return utc.format(new Date(System.currentTimeMillis() - seconds * 1000L));
    }

    /** What the server stand-in answers to a GET. */
    private static String serverGet(String pathAndQuery) {
        try {
            // The GET goes to the test server's base URL; the whole body is read as UTF-8.
            HttpURLConnection c = (HttpURLConnection) new URL(server().baseUrl() + pathAndQuery).openConnection();
            try (InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            // A failed request becomes an assertion error, so callers never get a partial answer.
            throw new AssertionError(e);
        }
    }

    /** Types an amount into a row of the collection entry list. */
    private static void typeRow(GumTraceCsDataRegistActivity regist, int row, String amount) {
        ListView list = regist.findViewById(R.id.lv_gum_trace_cs_regist_list);
        // Waits until the row exists before writing its amount column.
        waitFor("the rows", () -> list.getChildCount() > row);
        ((TextView) list.getChildAt(row).findViewById(R.id.col2)).setText(amount);
    }

    /** Taps the menu button with that text. */
    private static <T extends Activity> T tapMenu(MenuActivity menu, int text, Class<T> screen) {
        // After tapping the button with that text, waits for the expected screen to open from the
        // menu and returns it.
        tapMenu(menu, text);
        return next(menu, screen);
    }

    /** The texts of the QR images the screen shows, read as a scanner reads them, in screen order. */
    private static List<String> qrTexts(Activity screen) {
        List<String> texts = new ArrayList<>();
        // The walk starts at the decor view, so every image in the window is considered.
        collectQr(screen.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collectQr(View view, List<String> texts) {
        // the screens' QR images: added without an id, iv_qr_code, or renumbered 201, 202, ...
        int id = view.getId();
        // Hidden images are skipped, so only QR codes on show are read.
        if (view instanceof ImageView && view.getVisibility() == View.VISIBLE
                && (id == View.NO_ID || id == R.id.iv_qr_code || id > 200 && id < 300)) {
            Drawable d = ((ImageView) view).getDrawable();
            // Only bitmap drawables with a bitmap are decoded; other images are passed over
            // silently.
            if (d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap() != null) {
                texts.add(decodeQr(((BitmapDrawable) d).getBitmap()));
            }
        } else if (view instanceof ViewGroup) {
            // Children are visited in order, depth first, which gives the screen order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectQr(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Reads a QR image, with the white margin a scanner sees around it on the phone's screen. */
    private static String decodeQr(Bitmap bitmap) {
        // A 48-pixel white margin is added on each side.
        int w = bitmap.getWidth(), h = bitmap.getHeight(), m = 48;
        int[] pixels = new int[(w + 2 * m) * (h + 2 * m)];
        java.util.Arrays.fill(pixels, 0xFFFFFFFF);
        for (int y = 0; y < h; y++) {
            // Each bitmap row is copied into the padded buffer with a stride of w+2m; for w = 200
            // the stride is 296 and row 0 lands at offset 48*296 + 48 = 14256.
            bitmap.getPixels(pixels, (y + m) * (w + 2 * m) + m, w + 2 * m, 0, y, w, 1);
        }
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w + 2 * m, h + 2 * m, pixels)));
        try {
            // The pure-barcode read is tried first; if it throws, the same image is read again
            // with TRY_HARDER.
            return new QRCodeReader().decode(image, Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
        } catch (Exception pure) {
            try {
                return new QRCodeReader().decode(image, Collections.singletonMap(DecodeHintType.TRY_HARDER, Boolean.TRUE)).getText();
            } catch (Exception e) {
                throw new AssertionError("unreadable QR image", e);
            }
        }
    }

    /** Hands a scanned text to the reader through the scanner library's callback. */
    private static void scan(GumTraceReaderQrCodeActivity reader, String text) {
        try {
            // The reader keeps its scanner callback in a private field named callback; it is
            // reached by reflection and called like a camera result.
            Field field = GumTraceReaderQrCodeActivity.class.getDeclaredField("callback");
            field.setAccessible(true);
            ((BarcodeCallback) field.get(reader)).barcodeResult(
                    new BarcodeResult(new Result(text, null, null, BarcodeFormat.QR_CODE), null));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Another phone: the previous user's session ends there, and this one signs in from the launcher. */
    private <T extends Activity> T otherPhone(String id, String password, Class<T> expected) {
        ((SharedData) app).setLoginState(false);
        // With the login state cleared, signIn goes through the login screen again for the new
        // user.
        return signIn(id, password, expected);
    }

    private static void clickDialog(int which) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // performClick returns true only if the button had a click listener, so a button that does
        // nothing fails here.
        assertTrue(dialog.getButton(which).performClick());
        waitFor("the dialog's action", () -> true);
    }
}
