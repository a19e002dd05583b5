// Stand-in for the MagicIndicator library (not served by Maven Central here): a title of the
// common navigator. enterPercent/leavePercent run from 0 to 1 while the pager moves onto/off it.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

public interface IPagerTitleView {
    void onSelected(int index, int totalCount);

    void onDeselected(int index, int totalCount);

    void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight);

    void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight);
}
