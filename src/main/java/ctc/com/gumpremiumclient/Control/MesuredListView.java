/*
 * Makes a ListView report a height that fits its rows, so it can sit inside a ScrollView.
 * onMeasure first runs the normal ListView measurement and keeps that height when the parent fixes
 * it. Otherwise it builds up to MAX_SIZE rows through the adapter, adds their heights plus one
 * divider per row, and caps the sum at the parent's limit under AT_MOST.
 */
package ctc.com.gumpremiumclient.Control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ScrollViewの中にlistviewをいれたい時にこのクラスを使うとplain listviewに置き換えることができる。
 */
public class MesuredListView extends ListView {
    /**
     * Rows past this count are not added to the height.
     */
    private static final int MAX_SIZE = 99;

    // レイアウトXMLから生成するためのコンストラクタ
    public MesuredListView(Context context, AttributeSet attr){
        super(context, attr);
    }

    @Override
    protected void onMeasure(int widthSpeq, int heightSpec){
        super.onMeasure(widthSpeq, heightSpec);
        // Receives the height later passed to setMeasuredDimension.
        int wSpec;

        // 1.レイアウトに指定されたモードを取り出す。
        final int specMode = View.MeasureSpec.getMode(heightSpec);
        // 2.加えてレイアウトに指定された大きさを取り出す
        final int specSize = View.MeasureSpec.getSize(heightSpec);

        if(specMode == View.MeasureSpec.EXACTLY){
            // 3.指定されたモードが具体値指定の場合
            //   その値をそのまま使う
            wSpec = getMeasuredHeight();
        }else{
            // 4.子孫Viewの大きさから求められる高さを算出
            int itemTotalHeight = 0;
            final ListAdapter adapter = getAdapter();

            if (adapter != null && !adapter.isEmpty()) {
                // アダプタの要素数がMAX_SIZEに満たなければすべての要素について、
                // 制限値以上の場合はMAX_SIZE個の要素について大きさを求めて加算
                int count = 0;
                for (; count < adapter.getCount() && count < MAX_SIZE; count++) {
                    // Each row is built anew with no recycled view, and it is measured with the
                    // same specs the list received.
                    View item = adapter.getView(count, null, this);

                    // スクロールビューだとLayoutParamsは指定されたモードが
                    // MatchParentとして表示されるので弾く
                    if (item instanceof ViewGroup) {
                        item.setLayoutParams(new AbsListView.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT
                        ));
                    }
                    // 子の大きさを測定するMeasureメソッドを呼び出し
                    item.measure(widthSpeq, heightSpec);
                    itemTotalHeight += item.getMeasuredHeight();
                }
                // 分割線も足しておく
                itemTotalHeight += getDividerHeight() * count;
            }
            // 5.上限指定の場合は指定サイズを超えない範囲で内部要素の高さに合わせる
            wSpec = specSize;
            // Example: AT_MOST 500 with three rows of 100 and a divider of 2 gives 306, which fits
            // and is used. Ten such rows give 1020, so 500 is used. UNSPECIFIED, as inside a
            // ScrollView, always takes the sum, and an empty or absent adapter gives 0.
            if (specMode != View.MeasureSpec.AT_MOST || itemTotalHeight <= specSize) {
                wSpec = itemTotalHeight;
            }
        }
        // 6.上で算出された値で高さを設定。
        setMeasuredDimension(getMeasuredWidth(), wSpec);
    }
}
