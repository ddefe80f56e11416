/*
 * Callbacks a view receives while a drag passes over and drops on it. Each view also carries the
 * TabHost.TabSpec it displays.
 */
package com.weldabex.gallery.view;

public interface DropTarget {
    void onDrop(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo);
    void onDragEnter(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo);
    void onDragOver(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo);
    void onDragExit(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo);
    boolean acceptDrop(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo);
    void setTabSpec(TabHost.TabSpec spec);
    TabHost.TabSpec getTabSpec();
}
