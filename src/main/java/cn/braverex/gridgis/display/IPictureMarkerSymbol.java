/*
 * Exposes a marker's image and a second image that PictureMarkerSymbol builds from it on demand.
 */
package cn.braverex.gridgis.display;

import cn.braverex.gridgis.util.Image;

/**
 * 图片标记符号，用于将图片作为点标记在屏幕上显示。
 *
 */
public abstract interface IPictureMarkerSymbol
{
  public abstract Image getPicture();

  public abstract Image getReversePicture();

  public abstract void setPicture(Image image);
}
