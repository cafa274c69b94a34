/*
 * Runs the video-on-demand home screen: a one-column icon menu, an info panel and a container that
 * shows either the recommend page or search results. onCreate sets the layout, builds the menu and
 * its popup, then adds or recovers the two fragments. Menu types reach openMenuItem in two ways: a
 * click on an icon, or a choice in the popup that D-pad left opens. Type 18 swaps fragments
 * through switchFragment, and the other types start other screens. Event-bus posts do the rest: a
 * SearchVodEvent shows the results fragment, and a DramaInfo fills the info panel.
 */
package com.lanvelor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import app.fragment.BaseLazyFragment;
import app.fragment.SearchResultFragment;
import app.fragment.VodRecommendFragment;
import app.popup.MainMenuPopupWindow;
import app.util.DurationFormatter;

import com.lanvelor.adapter.IconMainHomeMenuAdapter;
import com.lanvelor.model.DramaInfo;
import com.lanvelor.model.MainSlideMenuItem;
import com.lanvelor.model.ReLoginEvent;
import com.lanvelor.model.SearchVodEvent;
import com.lanvelor.view.VodBackgroundImageView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.drarilin.android.ForceTV;
import com.fun.tv.go.south.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VodHomeActivity extends BaseActivity
{
    private TextView nameText, yearText, cateText, durationText, introText;
    private RecyclerView smallMenuRecycler;
    private IconMainHomeMenuAdapter smallMenuAdapter;
    /**
     * Popup form of the menu; its selected position is used as an index into both menuItems and
     * the small menu list.
     */
    private MainMenuPopupWindow menuDialog;
    /**
     * The seven entries in display order; a click position is their index, and each entry's type
     * is what openMenuItem switches on.
     */
    private List<MainSlideMenuItem> menuItems = new ArrayList<>();
    private VodBackgroundImageView bgView;
    private SearchResultFragment secondaryFragment;
    /**
     * The fragment that switchFragment last showed; it must name the visible one, or a switch
     * hides the wrong fragment or is skipped.
     */
    private Fragment currentFragment;
    private VodRecommendFragment recommendFragment;
    private List<Fragment> fragments = new ArrayList<>();

    /**
     * An unknown type falls to default and does nothing. Only type 18 stays on this screen, and it
     * is a no-op when recommend already shows.
     */
    private void openMenuItem(int type)
    {
        switch (type)
        {
            case 18: // recommend
                switchFragment(currentFragment, recommendFragment);
                break;
            case 22: // history
            {
                Intent intent = new Intent(getApplicationContext(), VodPlayHistoryActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
            break;
            case 23: // favorites
            {
                Intent intent = new Intent(getApplicationContext(), FavoriteVodActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
            break;
            case 17: // search
            {
                Intent intent = new Intent(getApplicationContext(), SearchActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
            break;
            case 20: // movies
            {
                Intent intent = new Intent(getApplicationContext(), CategoryActivity.class);
                // The videoType extra is the only difference between the three category entries: 1
                // here, 2 for series, 4 for anime.
                intent.putExtra("videoType", 1);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
            break;
            case 21: // series
            {
                Intent intent = new Intent(getApplicationContext(), CategoryActivity.class);
                intent.putExtra("videoType", 2);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
            break;
            case 24: // anime
            {
                Intent intent = new Intent(getApplicationContext(), CategoryActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("videoType", 4);
                startActivity(intent);
            }
            break;
            default:
                break;
        }
    }

    /**
     * Runs once from onCreate and only writes a static port value to the log.
     */
    private void initDebugInfo()
    {
        logForcePort();
    }

    /**
     * recommendFragment is the one added first, so currentFragment must start pointing at it.
     * Otherwise the first switch to recommend would not be treated as a no-op. A screen made again
     * from its saved state takes up the two fragments that the manager has restored, shown or
     * hidden as they were, and adds none.
     */
    private void initFragments()
    {
        FragmentManager manager = getSupportFragmentManager();
        recommendFragment = (VodRecommendFragment) manager.findFragmentByTag("recommend");
        if (recommendFragment != null)
        {
            secondaryFragment = (SearchResultFragment) manager.findFragmentByTag("search");
            // isHidden tells which of the two was on screen: after a search the results fragment
            // was shown, so it becomes current and the recommend item can switch back.
            currentFragment = secondaryFragment.isHidden() ? recommendFragment : secondaryFragment;
            return;
        }
        recommendFragment = new VodRecommendFragment();
        secondaryFragment = new SearchResultFragment();
        fragments.add(recommendFragment);
        fragments.add(secondaryFragment);
        currentFragment = recommendFragment;
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(R.id.vodListContainer, recommendFragment, "recommend");
        // Added hidden, so that it has its view and receives the search events that show it.
        transaction.add(R.id.vodListContainer, secondaryFragment, "search").hide(secondaryFragment);
        // commit is asynchronous, so the fragments attach after onCreate returns, not during this
        // call.
        transaction.commit();
    }

    private void initSmallMenu()
    {
        smallMenuRecycler = findViewById(R.id.rvSmallIconMenu);
        // One span in a vertical staggered grid gives a single column of icons.
        smallMenuRecycler.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
        smallMenuAdapter = new IconMainHomeMenuAdapter();
        smallMenuAdapter.setOnItemClickListener((adapter, view, position) -> onMenuItemClick(adapter, view, position));
        smallMenuAdapter.setFocusListener((v, pos) -> {
        });
        smallMenuRecycler.setAdapter(smallMenuAdapter);

        // The last argument is the menu type that openMenuItem switches on; this order is the
        // on-screen order, so recommend at position 0 is the icon focused first.
        menuItems.add(new MainSlideMenuItem(R.drawable.selector_vod_menu_recommend, getString(R.string.main_title_recommend), 18));
        menuItems.add(new MainSlideMenuItem(R.drawable.selector_vod_menu_film, getString(R.string.movies), 20));
        menuItems.add(new MainSlideMenuItem(R.drawable.selector_vod_menu_series, getString(R.string.series), 21));
        menuItems.add(new MainSlideMenuItem(R.drawable.selector_vod_menu_anime, getString(R.string.anime), 24));
        menuItems.add(new MainSlideMenuItem(R.drawable.selector_vod_menu_search, getString(R.string.search), 17));
        menuItems.add(new MainSlideMenuItem(R.drawable.selector_vod_menu_history, getString(R.string.history), 22));
        menuItems.add(new MainSlideMenuItem(R.drawable.selector_vod_menu_favorite, getString(R.string.favorite), 23));

        smallMenuAdapter.setNewData(menuItems);
        // focusFirstMenuItem needs the row laid out: if findViewByPosition still returns null
        // after the one-second wait, no icon gets focus.
        smallMenuRecycler.postDelayed(() -> focusFirstMenuItem(), 1000);
    }

    private void logForcePort()
    {
        Logger.log("ForceTV.port=" + ForceTV.port);

    }

    private void initMenuDialog()
    {
        menuDialog = new MainMenuPopupWindow(this);
        menuDialog.setOnDismissListener(() -> onMenuDialogDismissed());
    }

    /**
     * setContentView must have run before this, since each step looks up views in the layout.
     */
    private void bindViews()
    {
        initSmallMenu();
        bgView = findViewById(R.id.vodBgView);
        nameText = findViewById(R.id.tv_vodName);
        durationText = findViewById(R.id.tv_vodDuration);
        introText = findViewById(R.id.tv_vodIntroduction);
        yearText = findViewById(R.id.tv_vodYear);
        cateText = findViewById(R.id.tv_vodCate);
        initMenuDialog();
    }

    /**
     * position indexes menuItems directly, which holds because setNewData gave the adapter that
     * same list.
     */
    private void onMenuItemClick(BaseQuickAdapter adapter, View view, int position)
    {
        openMenuItem(menuItems.get(position).getMenuType());

    }

    private void focusFirstMenuItem()
    {
        RecyclerView.LayoutManager layoutMgr = smallMenuRecycler.getLayoutManager();
        Objects.requireNonNull(layoutMgr);
        focusItemAt(layoutMgr, 0);

    }

    /**
     * A dismiss with getItemClicked false does nothing. Otherwise the chosen position both picks
     * the action and moves focus to the same icon, e.g. position 4 opens search and focuses the
     * fifth icon.
     */
    private void onMenuDialogDismissed()
    {

        if (menuDialog.getItemClicked())
        {
            Logger.log("select index=" + menuDialog.getSelectedPosition());
            openMenuItem(menuItems.get(menuDialog.getSelectedPosition()).getMenuType());
            RecyclerView.LayoutManager layoutMgr = smallMenuRecycler.getLayoutManager();
            Objects.requireNonNull(layoutMgr);
            focusItemAt(layoutMgr, menuDialog.getSelectedPosition());
        }

    }

    private void focusItemAt(RecyclerView.LayoutManager layoutMgr, int position)
    {
        View focusView = layoutMgr.findViewByPosition(position);
        // The log prints true when the view is missing, as for a position not yet laid out.
        Logger.log("focusView is " + (focusView == null));
        if (focusView != null) focusView.requestFocus();
    }

    /**
     * currentFragment is updated before the transaction is built, so a second call for the same
     * target returns at once even while the first commit is pending. from is the fragment hidden,
     * so callers pass currentFragment.
     */
    private void switchFragment(Fragment from, BaseLazyFragment to)
    {
        if (currentFragment != to)
        {
            currentFragment = to;
        } else
        {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Both fragments are added in initFragments, so showing is the usual branch; the add
        // branch puts the fragment in the container without a tag.
        if (!to.isAdded())
        {
            Logger.log("is not add");
            transaction.hide(from);
            transaction.add(R.id.vodListContainer, to);
        } else
        {
            Logger.log("is add");
            transaction.hide(from);
            transaction.show(to);
        }
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // A search typed in SearchActivity switches while this screen is stopped.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed()
    {
        // Back always leaves for SelectComboActivity and finishes this screen instead of returning
        // to whatever started it; super is not called.
        startActivity(new Intent(VodHomeActivity.this, SelectComboActivity.class));
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The layout must be set before bindViews looks up views and before initFragments adds
        // fragments to vodListContainer.
        setContentView(R.layout.activity_vod_home);
        bindViews();
        initFragments();
        initDebugInfo();
    }

    /**
     * A search typed in SearchActivity's keyboard also shows its results here, in place of the
     * recommend page; the recommend menu item switches back.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SearchVodEvent event)
    {
        // Passing currentFragment as from hides whichever page is showing; a second search while
        // results already show returns early in switchFragment.
        switchFragment(currentFragment, secondaryFragment);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ReLoginEvent event)
    {
    }

    /**
     * Fills the info panel from a posted DramaInfo. An empty rdate or cateid hides that row. An
     * empty duration empties the duration text.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DramaInfo drama)
    {
        nameText.setText(drama.getDname());
        if (!TextUtils.isEmpty(drama.getDuration()))
        {
            // Integer.parseInt takes only a plain integer string: "5400" is formatted, while
            // something like "90min" throws NumberFormatException out of this handler.
            String duration = DurationFormatter.format(Integer.parseInt(drama.getDuration()));
            Logger.log("duration=" + duration);
            durationText.setText(duration);
        } else
        {
            durationText.setText("");
        }
        introText.setText(drama.getDesc());
        if (!TextUtils.isEmpty(drama.getRdate()))
        {
            yearText.setText(drama.getRdate());
            yearText.setVisibility(View.VISIBLE);
        } else
        {
            yearText.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(drama.getCateid()))
        {
            // Only the first comma-separated part is shown, so "a,b" shows "a". A cateid of only
            // commas splits to an empty array, so the row turns visible with the text it held
            // before.
            if (drama.getCateid().contains(","))
            {
                String[] cates = drama.getCateid().split(",");
                if (cates.length > 0)
                {
                    cateText.setText(cates[0]);
                }
            } else
            {
                cateText.setText(drama.getCateid());
            }
            cateText.setVisibility(View.VISIBLE);
        } else
        {
            cateText.setVisibility(View.GONE);
        }
        bgView.loadImage(drama.getImage());

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        View focus = getCurrentFocus();
        Logger.log("focus=" + focus);
        // Only a key-down for D-pad left on a small-menu icon opens the popup; that case returns
        // true, so the default handling does not also move focus.
        if (event.getAction() == KeyEvent.ACTION_DOWN)
        {
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT)
            {
                if (focus != null && focus.getId() == R.id.home_small_menu_icon)
                {
                    Logger.log("iconMenuAdapter index=" + smallMenuAdapter.getFocusedPosition());
                    // The popup opens at the icon that the adapter reports as focused, anchored to
                    // the menu list.
                    menuDialog.showAt(smallMenuAdapter.getFocusedPosition(), smallMenuRecycler);
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

}
