/*
 * Marker that draws an image at a point through IDisplay.DrawImagePoint. Angle and rate set on the
 * symbol go onto its picture. getReversePicture lazily builds a second image of the picture's size
 * that follows the picture's angle and nonzero rate on each request. createFromLib loads a picture
 * from a lib folder next to the data provider's dictionary path.
 */
package cn.braverex.gridgis.display;

import cn.braverex.gridgis.geodatabase.DataProvider;
import cn.braverex.gridgis.geometry.IGeometry;
import cn.braverex.gridgis.util.Image;

/**
 * 图片标记符号，用于将图片作为点标记在屏幕上显示。
 *
 *
 */
public class PictureMarkerSymbol extends MarkerSymbol
  implements IPictureMarkerSymbol
{
  private Image picture;
  private Image reversePicture;

    /**
     * The picture must be non-null. Size comes from the argument rather than from the image,
     * unlike setPicture.
     */
    public PictureMarkerSymbol(float size, float angle, int color, float dx, float dy, Image picture)
  {
    super(size, angle, color, dx, dy);
	this.picture = picture;
	if(this.picture.getWidth() > this.picture.getHeight()) {
		this.picture.getWidth();
	} else {
		this.picture.getHeight();
	}
  }

  /**
   * Shares the same Image object, so an angle or rate set through either symbol reaches both; the
   * second image is built anew on demand.
   */
  public PictureMarkerSymbol(PictureMarkerSymbol markerSymbol) {
	super(markerSymbol.getSize(), markerSymbol.getAngle(), markerSymbol.getColor(), markerSymbol.getXOffset(), markerSymbol.getYOffset());
	this.picture = markerSymbol.getPicture();
  }

  public static PictureMarkerSymbol createFromLib(String typeName) {
      String dicPath = DataProvider.getDataProvider().getDicPath();
      // Keeps the directory with its trailing slash, so a/b/dic becomes a/b/. With no slash it
      // becomes empty, giving a relative lib/ path.
      dicPath = dicPath.substring(0, dicPath.lastIndexOf('/') + 1);
	  return new PictureMarkerSymbol(0f, 0f, 0, 0f, 0f, new Image(dicPath + "lib/" + typeName, -1));
  }

  public final void draw(IDisplay display, IGeometry geometry){
	display.DrawImagePoint(geometry, this);
  }

  public Image getPicture() {
	return this.picture;
  }

  /**
   * Built once: every pixel is overwritten with the same value, so the result is a solid block the
   * size of the picture. Angle is copied whenever it differs; rate is copied only when nonzero, so
   * it is never reset to zero.
   */
  public Image getReversePicture() {
	if (this.reversePicture == null) {
	    int width = this.picture.getWidth();
	    int height = this.picture.getHeight();
	    int[] arrayOfInt = new int[width * height];
	    this.picture.getRGB(arrayOfInt, 0, width, 0, 0, width, height);
	    for (int i = 0; i < arrayOfInt.length; i++) {
	      arrayOfInt[i] = -65536;
	    }
	    this.reversePicture = Image.createRGBImage(arrayOfInt, width, height, true);
	}
	if (this.reversePicture.getAngle() != this.picture.getAngle()) {
		this.reversePicture.setAngle(this.picture.getAngle());
	}
	if (this.picture.getRate() != 0.0F) {
		this.reversePicture.setRate(this.picture.getRate());
	}
	return this.reversePicture;
  }

  public final void setAngle(float angle){
	this.picture.setAngle(angle);
	super.setAngle(angle);
  }

  public void setPicture(Image image) {
	this.picture = image;
	// Size becomes the larger dimension: a 32 by 48 image gives 48.
	this.size = this.picture.getWidth() > this.picture.getHeight() ? this.picture.getWidth() : this.picture.getHeight();
  }

  /**
   * Only the picture's rate is set; getReversePicture copies it later.
   */
  public void setRate(float floatValue) {
	  this.picture.setRate(floatValue);
  }
}
