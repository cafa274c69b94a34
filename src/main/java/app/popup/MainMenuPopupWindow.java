/*
 * Side menu popup listing seven fixed entries in a single-column RecyclerView. showAt opens it at
 * the start edge and moves focus to the given row. A click sets itemClicked and dismisses, after
 * which the caller can read getItemClicked and getSelectedPosition, the latter taken from the
 * adapter's focused position. On the first show focus is set after a 1000 ms delay, and on later
 * shows at once.
 */
package app.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import app.util.AppInfoUtil;

import com.lanvelor.adapter.MainHomeMenuAdapter;
import com.lanvelor.model.MainSlideMenuItem;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.fun.tv.go.south.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class MainMenuPopupWindow extends PopupWindow {
    private View contentView;
    private RecyclerView recyclerView;
    private MainHomeMenuAdapter menuAdapter;

    private Context context;
    /**
     * True until the first showAt, which then delays focusing.
     */
    private boolean firstShow;
    /**
     * Set by a row click and reset on each showAt, so a dismiss without a click reads false.
     */
    private boolean itemClicked = false;

    //侧边栏选项
    private List<MainSlideMenuItem> menuItems = new ArrayList();

    public MainMenuPopupWindow(Context context) {
        super(context);
        firstShow = true;
        contentView = LayoutInflater.from(context).inflate(R.layout.popup_window_main_menu, null);
        setContentView(contentView);
        // context must be set before initRecyclerView, because initMenuItems reads strings through
        // it.
        this.context = context;
        initRecyclerView();
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setWidth((int) context.getResources().getDimension(R.dimen._350px_in720p));
        setHeight(AppInfoUtil.getScreenHeight(context));
        setAnimationStyle(R.style.SearchPopupWindow);
        setFocusable(true);
    }

    /**
     * The order of entries here is their position order in the menu. showAt uses these positions,
     * and VodHomeActivity looks a picked position up in its own side menu: the two lists match.
     */
    private void initMenuItems() {
        menuItems.add(new MainSlideMenuItem(R.drawable.selector_vod_menu_recommend,
                context.getString(R.string.main_title_recommend), 18));
        menuItems.add(new MainSlideMenuItem(R.drawable.selector_vod_menu_film,
                context.getString(R.string.movies), 20));
        menuItems.add(new MainSlideMenuItem(R.drawable.selector_vod_menu_series,
                context.getString(R.string.series), 21));
        menuItems.add(new MainSlideMenuItem(R.drawable.selector_vod_menu_anime,
                context.getString(R.string.anime), 24));
        menuItems.add(new MainSlideMenuItem(R.drawable.selector_vod_menu_search,
                context.getString(R.string.search), 17));
        menuItems.add(new MainSlideMenuItem(R.drawable.selector_vod_menu_history,
                context.getString(R.string.history), 22));
        menuItems.add(new MainSlideMenuItem(R.drawable.selector_vod_menu_favorite,
                context.getString(R.string.favorite), 23));
        menuAdapter.setNewData(menuItems);
    }

    private void initRecyclerView() {
        recyclerView = contentView.findViewById(R.id.rvMainMenu);
        recyclerView.setLayoutManager(
                new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
        // The adapter is created before initMenuItems, which hands it the entries through
        // setNewData.
        menuAdapter = new MainHomeMenuAdapter();
        menuAdapter.setOnItemClickListener((adapter, view, position) -> {
            onMenuItemClick(adapter, view, position);
        });
        recyclerView.setAdapter(menuAdapter);
        initMenuItems();
    }

    private void onMenuItemClick(BaseQuickAdapter adapter, View view, int position) {
        itemClicked = true;
        dismiss();
    }

    private void focusItemDelayed(int position) {
        focusItem(position);
    }

    private void focusItem(int position) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        Objects.requireNonNull(layoutManager);
        // findViewByPosition returns null for rows not laid out, in which case focus is left
        // unchanged.
        View itemView = layoutManager.findViewByPosition(position);
        if (itemView != null) {
            itemView.requestFocus();
        }
    }

    public int getSelectedPosition() {
        return menuAdapter.getFocusedPosition();
    }

    public boolean getItemClicked() {
        return itemClicked;
    }

    public void showAt(int position, View parentView) {
        // Reset before showing so getItemClicked reflects only this showing.
        itemClicked = false;
        showAtLocation(parentView, Gravity.START, 0, 0);
        if (firstShow) {
            firstShow = false;
            // On the first show the rows may not be laid out yet, so focusing waits 1000 ms;
            // afterwards the views exist and focus is set at once.
            recyclerView.postDelayed(() -> focusItemDelayed(position), 1000);
        } else {
            focusItem(position);
        }
    }
}
