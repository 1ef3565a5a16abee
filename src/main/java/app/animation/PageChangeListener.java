/*
 * Extends the ViewPager page-change callbacks with methods to attach a pager and to select or set
 * its current page.
 */
package app.animation;

import androidx.viewpager.widget.ViewPager;

/**
 * 用于监听页面位置变化的监听器
 */
public interface PageChangeListener extends ViewPager.OnPageChangeListener {

    void selectPage(ViewPager pager, int position);

    void setCurrentItem(int pos);

    void setViewPager(ViewPager pager);
}
