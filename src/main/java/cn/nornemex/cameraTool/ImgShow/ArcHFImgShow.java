/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package cn.nornemex.cameraTool.ImgShow;

public class ArcHFImgShow
{
}
