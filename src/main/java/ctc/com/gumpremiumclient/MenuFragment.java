/*
 * Builds a two-column grid of menu buttons from entries registered with addMenu and reports taps
 * to the host activity. The host must call addMenu, and optionally setOnline, before the view is
 * created, because onCreateView reads the container's measured size and drawMenuButton turns the
 * menu list into buttons only then. Each button forwards its entry's class through
 * MenuTouchListener when the host activity implements that interface. setStrongStorePlan may come
 * before or after the view exists: it stores a flag that showStrongStorePlan applies once the
 * store-plan button has been built.
 */
package ctc.com.gumpremiumclient;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import ctc.com.gumpremiumclient.GumTrace.GumStorePlanFactoryActivity;

import java.util.ArrayList;

/**
 * メニューのボタン表示用Fragment
 */
public class MenuFragment extends Fragment
{
    /**
     * One menu entry holds an icon drawable id, a text resource id and the class handed to the
     * listener on tap. className must be non-null because drawMenuButton calls equals on it.
     */
    public class Menu{
        Integer drawableId;
        Integer textId;
        final Class className;
        public Menu(Integer drawableId, Integer textId, Class className) {
            this.drawableId = drawableId ;
            this.textId = textId ;
            this.className = className ;
        }
    };

    /**
     * Only appends to the list, so entries added after onCreateView get no button until the view
     * is built again.
     */
    public void addMenu(Integer drawableId, Integer textId, Class className){
        Menu menu = new Menu(drawableId, textId, className);
        menus.add(menu);
    }

    private Context context ;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the application context, which is used to create buttons and resolve the highlight
        // colour. The fragment must be attached to an activity at this point.
        context = getActivity().getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater ,ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.layout_menu_fragment, null);

        LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.menu_fragment);
        GridLayout gridLayout = (GridLayout) view.findViewById(R.id.menu_grid) ;

        // container must be non-null and already measured, because its width sizes every button.
        formWidth = container.getMeasuredWidth();
        formHeight = container.getMeasuredHeight();
        drawMenuButton(gridLayout);

        return view;
    }

    private ArrayList<Menu> menus = new ArrayList<>();
    private ArrayList<Button> buttons = new ArrayList<>() ;

    private boolean online = true ;

    public void setOnline(boolean online) {
        this.online = online ;
    }

    private Button btn_store_plan ;
    private boolean flagStrongStorePlan = false ;
    /**
     * formWidth stays -1 until onCreateView replaces it with the container width.
     */
    private int formWidth = -1, formHeight = 1;

    private void drawMenuButton(GridLayout gridLayout) {
        int rowIdx=0, colIdx=0 ;

        // Fills the grid row by row, two buttons per row: five entries land at (0,0), (0,1),
        // (1,0), (1,1) and (2,0).
        for(int i=0; i<menus.size(); i++) {
            Button button = new Button(context);

            buttons.add(button);
            Menu menu = menus.get(i) ;
            layoutGridButton(gridLayout, button, menu.drawableId, menu.textId, rowIdx, colIdx, menu.className);
            colIdx++;
            if(colIdx == 2) {
                colIdx = 0 ;
                rowIdx++;
            }

            // If several entries use the store-plan class, the last one becomes the button that
            // gets highlighted.
            if( menu.className.equals(GumStorePlanFactoryActivity.class)){
                btn_store_plan = button ;
            }
        }

        // Applies a highlight that was requested before the buttons existed.
        showStrongStorePlan();
    }

    /**
     * ボタン表示の設定
     */
    private void layoutGridButton(GridLayout grid, Button button, Integer mIconId, Integer mContent, Integer row, Integer col, final Class className) {
        button.setCompoundDrawablesRelativeWithIntrinsicBounds(0, mIconId, 0, 0);
        button.setGravity(Gravity.CENTER_HORIZONTAL);
        button.setTextColor(Color.BLACK) ;
        // The colour is fixed when the button is built, so calling setOnline later does not
        // recolour existing buttons.
        if( online) {
            button.setBackgroundColor(Color.rgb(197, 233, 155)); // 緑色
        }else{
            button.setBackgroundColor(Color.rgb(211, 211, 211));
        }
        button.setText(mContent);
        button.setTextAlignment(View.TEXT_ALIGNMENT_CENTER); // 中央寄せ
        GridLayout.LayoutParams params = new GridLayout.LayoutParams();
        params.rowSpec = GridLayout.spec(row);
        params.columnSpec = GridLayout.spec(col);
        // Both sizes come from the width, so buttons are slightly taller than wide: a 720-pixel
        // container gives 350 by 370.
        params.width = (formWidth/2) - 10;
        params.height = (formWidth/2) + 10;
        params.setMargins(4,4,4,4);
        button.setLayoutParams(params);
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // When the host activity does not implement MenuTouchListener, the tap is silently
                // ignored.
                FragmentActivity activity = getActivity();
                //タッチされたメニューをActivityに通知する。
                if (activity instanceof MenuTouchListener) {
                    ((MenuTouchListener) activity).onTouchMenu(className);
                }
            }
        });
        grid.addView(button);
    }

    /**
     * Nothing here clears the flag, so the highlight stays once it has been set.
     */
    public void setStrongStorePlan() {
        this.flagStrongStorePlan = true ;
        showStrongStorePlan() ;
    }

    /**
     * 入荷予定表ボタンを強調(太字/赤色文字)</p>
     * 未読GUMがある時
     */
    private void showStrongStorePlan() {
        // Needs both the built button and the flag, so whichever of drawMenuButton and
        // setStrongStorePlan runs second applies the red bold text.
        if( this.btn_store_plan!=null && this.flagStrongStorePlan) {
            btn_store_plan.setTextColor(ContextCompat.getColor(context, R.color.red)) ;
            btn_store_plan.setTypeface(Typeface.DEFAULT_BOLD);
        }
    }

    /**
     * Counts registered entries, not created buttons.
     */
    public int getMenuSize() {
        return menus.size() ;
    }
}
