// Stand-in for githang's IconPagerAdapter (not served by Maven Central): a pager adapter that also
// gives each page's tab icon.
package com.githang.viewpagerindicator;

public interface IconPagerAdapter {
    int getIconResId(int index);

    int getCount();
}
