/*
 * Stand-in for the support library's page-change listener under the name an obfuscator left
 * (dk): it hands ViewPager's page selection to a(int).
 */
package android.support.v4.view;

public class dk extends ViewPager.SimpleOnPageChangeListener {

    @Override
    public void onPageSelected(int position) {
        a(position);
    }

    public void a(int position) {
    }
}
