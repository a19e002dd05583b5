// Stand-in for the MagicIndicator library (not served by Maven Central here): a title that tells
// where its content (text) sits, in its parent's coordinates, so indicators can wrap the text.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

public interface IMeasurablePagerTitleView extends IPagerTitleView {
    int getContentLeft();

    int getContentTop();

    int getContentRight();

    int getContentBottom();
}
