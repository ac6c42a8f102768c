package ctc.com.gumpremiumclient.Util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

import ctc.com.gumpremiumclient.R;

/**
 * Dialog utility class. Each method builds the dialog, shows it and returns it, except
 * alertDialogInformationModalOkButton, whose callers show it themselves.
 * "Modal" dialogs cannot be cancelled with the back key or an outside touch.
 */
public class DialogUtil {

    /**
     * Hides the default constructor.
     */
    private DialogUtil() {
    }

    /**
     * Input error dialog, OK only.
     */
    public static AlertDialog alertDialogInputError(Context context, String msg) {
        return okDialog(context, context.getString(R.string.dialog_title_error), R.drawable.error, msg, null, true).show();
    }

    /**
     * Error dialog, modal, OK button.
     */
    public static AlertDialog alertDialogErrorModalOkButton(Context context, String title, String msg,
                                                            DialogInterface.OnClickListener okListener) {
        return okDialog(context, title, R.drawable.error, msg, okListener, false).show();
    }

    /**
     * Error dialog, modal.
     * The OK button only closes the dialog.
     */
    public static AlertDialog alertDialogErrorModal(Context context, String title, String msg) {
        return okDialog(context, title, R.drawable.error, msg, null, false).show();
    }

    /**
     * Yes/No confirmation dialog.
     *
     * @param cancelListener called when the dialog is cancelled; may be null
     */
    public static AlertDialog alertDialogYesNo(Context context, String title, String msg,
                                               DialogInterface.OnClickListener yesListener,
                                               DialogInterface.OnClickListener noListener,
                                               DialogInterface.OnCancelListener cancelListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setPositiveButton(R.string.word_yes, yesListener);
        builder.setNegativeButton(R.string.word_no, noListener);
        builder.setCancelable(true);
        if (cancelListener != null) {
            builder.setOnCancelListener(cancelListener);
        }
        return builder.show();
    }

    /**
     * Yes/No confirmation dialog, modal, with an icon.
     * There is no title parameter; the app name is the title so that the icon shows.
     *
     * @param cancelListener may be null
     */
    public static AlertDialog alertDialogYesNoModal(Context context, int iconId, String msg,
                                                    DialogInterface.OnClickListener yesListener,
                                                    DialogInterface.OnClickListener noListener,
                                                    DialogInterface.OnCancelListener cancelListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.app_name));
        builder.setIcon(iconId);
        builder.setMessage(msg);
        builder.setPositiveButton(R.string.word_yes, yesListener);
        builder.setNegativeButton(R.string.word_no, noListener);
        builder.setCancelable(false);
        if (cancelListener != null) {
            builder.setOnCancelListener(cancelListener);
        }
        return builder.show();
    }

    /**
     * Dialog with an icon, modal, OK button.
     */
    public static AlertDialog alertDialogModalOkButton(Context context, String title, int iconId, String msg,
                                                       DialogInterface.OnClickListener okListener) {
        return okDialog(context, title, iconId, msg, okListener, false).show();
    }

    /**
     * Dialog with an icon and an OK button.
     * The OK button only closes the dialog.
     */
    public static AlertDialog alertDialogOkButton(Context context, String title, int iconId, String msg) {
        return okDialog(context, title, iconId, msg, null, true).show();
    }

    /**
     * Information dialog, modal, OK button.
     * Built but not shown: the callers call show().
     */
    public static AlertDialog alertDialogInformationModalOkButton(Context context, String title, String msg,
                                                                  DialogInterface.OnClickListener okListener) {
        return okDialog(context, title, R.drawable.information, msg, okListener, false).create();
    }

    /**
     * Yes/No dialog with a custom view, modal.
     *
     * @param noListener may be null
     * @param autoClosePositive false keeps the dialog open after the positive button
     * @param autoCloseNegative false keeps the dialog open after the negative button
     */
    public static AlertDialog alertDialogCustomYesNoModal(Context context, String title, View view,
                                                          String yesLabel, DialogInterface.OnClickListener yesListener,
                                                          String noLabel, DialogInterface.OnClickListener noListener,
                                                          boolean autoClosePositive, boolean autoCloseNegative) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        return showCustomYesNo(builder, view, yesLabel, yesListener, noLabel, noListener,
                autoClosePositive, autoCloseNegative);
    }

    /**
     * Yes/No dialog with a custom view, modal, with an icon.
     *
     * @param noListener may be null
     * @param autoClosePositive false keeps the dialog open after the positive button
     * @param autoCloseNegative false keeps the dialog open after the negative button
     */
    public static AlertDialog alertDialogCustomYesNoModalWithIcon(Context context, int iconId, String title, View view,
                                                                  String yesLabel, DialogInterface.OnClickListener yesListener,
                                                                  String noLabel, DialogInterface.OnClickListener noListener,
                                                                  boolean autoClosePositive, boolean autoCloseNegative) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setIcon(iconId);
        return showCustomYesNo(builder, view, yesLabel, yesListener, noLabel, noListener,
                autoClosePositive, autoCloseNegative);
    }

    /**
     * Communication error dialog, OK button.
     */
    public static AlertDialog createErrorStatusDialog(Context context, DialogInterface.OnClickListener okListener) {
        // Not cancelable, so the caller's close handler always runs.
        return okDialog(context, context.getString(R.string.dialog_title_communication_error), R.drawable.error,
                context.getString(R.string.msg_communication_error), okListener, false).show();
    }

    /**
     * Communication error dialog with a choice: offline, retry, back to the menu.
     */
    public static AlertDialog createSelectStatusDialog(Context context,
                                                       DialogInterface.OnClickListener offlineListener,
                                                       DialogInterface.OnClickListener retryListener,
                                                       DialogInterface.OnClickListener backToMenuListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.dialog_title_communication_error));
        builder.setIcon(R.drawable.error);
        builder.setMessage(context.getString(R.string.msg_communication_error));
        builder.setPositiveButton(R.string.dialog_button_offline, offlineListener);
        builder.setNeutralButton(R.string.dialog_button_retry, retryListener);
        builder.setNegativeButton(R.string.dialog_button_back_to_menu, backToMenuListener);
        // One of the three must be chosen.
        builder.setCancelable(false);
        return builder.show();
    }

    /**
     * A dialog with a title, an icon, the message and an OK button.
     */
    private static AlertDialog.Builder okDialog(Context context, String title, int iconId, String msg,
                                                DialogInterface.OnClickListener okListener, boolean cancelable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setIcon(iconId);
        builder.setMessage(msg);
        builder.setPositiveButton(android.R.string.ok, okListener);
        builder.setCancelable(cancelable);
        return builder;
    }

    /**
     * Shows a not cancelable dialog with the view and two buttons. A button that does not close
     * automatically gets its own click handler after show().
     */
    private static AlertDialog showCustomYesNo(AlertDialog.Builder builder, View view,
                                               String yesLabel, DialogInterface.OnClickListener yesListener,
                                               String noLabel, DialogInterface.OnClickListener noListener,
                                               boolean autoClosePositive, boolean autoCloseNegative) {
        builder.setView(view);
        builder.setPositiveButton(yesLabel, autoClosePositive ? yesListener : null);
        builder.setNegativeButton(noLabel, autoCloseNegative ? noListener : null);
        builder.setCancelable(false);
        AlertDialog dialog = builder.show();
        if (!autoClosePositive) {
            keepOpenOnClick(dialog, AlertDialog.BUTTON_POSITIVE, yesListener);
        }
        if (!autoCloseNegative) {
            keepOpenOnClick(dialog, AlertDialog.BUTTON_NEGATIVE, noListener);
        }
        return dialog;
    }

    /**
     * The button calls the listener and leaves the dialog open.
     */
    private static void keepOpenOnClick(final AlertDialog dialog, final int which,
                                        final DialogInterface.OnClickListener listener) {
        Button button = dialog.getButton(which);
        if (button == null) {
            return;
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(dialog, which);
                }
            }
        });
    }
}
