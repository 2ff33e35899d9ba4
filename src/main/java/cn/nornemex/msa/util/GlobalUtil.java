/*
 * Static helpers for an Android client that handles vessel and chart data. Groups: HTTP downloads
 * into an external-storage "msa" folder; shared AlertDialog instances kept in static fields so
 * later calls can dismiss them; date parsing and formatting; unit and coordinate-string
 * conversion; lookups into vessel status and type tables; integer 2D geometry for segment, polygon
 * and rectangle intersection; and bitmap load, save and scale helpers. The geometry methods build
 * on one another: polygon tests reduce to IsLineCrossLine and PointInPolygon, which rest on
 * TRIANGLE_AREA and TestPoint. Every member is static, so the dialog fields are shared by all
 * callers.
 */
package cn.nornemex.msa.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.net.URL;
import java.net.URLConnection;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GlobalUtil {
	public static boolean isLogShow=true;	//屏蔽打印信息的开关
	/**
	 * Holds the dialog most recently built by the seven-argument CommonDialog; each call replaces
	 * it without dismissing the old one.
	 */
	static AlertDialog mutilDialog;
	/**
	 * Holds the dialog from LineDialog, which reuses the showing instance instead of stacking a
	 * second one; disMutilDialog dismisses it.
	 */
	static AlertDialog lineDialog;
	/**
	 * Holds the dialog from the nine-argument CommonDialog, dismissed by disSingleDia.
	 */
	private static AlertDialog dialog;
	/**
	 * Indexed directly by getNavStatus, so a status code maps to the entry at that position.
	 */
	private static final  String[] NAV_STATUS = { 
		"在航（主机推送）",
		"锚泊",
		"失控",
		"操纵受限",
		"吃水受限",
		"靠泊",
		"搁浅",
		"捕捞作业",
		"靠船帆提供动力",
		"未定义"
		};
	// 船类型
	private static final  String[] SHIP_TYPE = {
			"地效应船",
			"船舶",
			"高速船",
			"海事服务",
			"客船",
			"货船",
			"游轮",
			"其他船舶" };

	// 船类型
	private static final  String[][] SHIP_GOODS_TYPE = {// 表示2维数组 m行n列
			{
					"有害或污染等级A",
					"有害或污染等级B",
					"有害或污染等级C",
					"有害或污染等级D",
					"预留1",
					"预留2",
					"预留3",
					"预留4",
					"无附加信息" },
			{
					"从事捕鱼的船舶",
					"从事拖带",
					"从事拖带（大型）",
					"从事挖泥或水下作业",
					"从事潜水作业",
					"军用船舶",
					"帆船",
					"游船",
					"预留1",
					"预留2" },
			{
					"有害或污染等级A、有害或污染等级B",
					"有害或污染等级C",
					"有害或污染等级D",
					"预留1",
					"预留2",
					"预留3",
					"预留4",
					"无附加信息" },
			{
					"引航船",
					"搜救船",
					"拖轮",
					"港口油水供应船",
					"载有清设备的船舶",
					"执法船",
					"备用1",
					"备用2",
					"医疗船",
					"符合18决议（Mob-83）" },
			{
					"有害或污染等级A",
					"有害或污染等级B",
					"有害或污染等级C",
					"有害或污染等级D",
					"预留1",
					"预留2",
					"预留3",
					"预留4",
					"无附加信息" },
			{
					"有害或污染等级A",
					"有害或污染等级B",
					"有害或污染等级C",
					"有害或污染等级D",
					"预留1",
					"预留2",
					"预留3",
					"预留4",
					"无附加信息" },
			{
					"有害或污染等级A",
					"有害或污染等级B",
					"有害或污染等级C",
					"有害或污染等级D",
					"预留1",
					"预留2",
					"预留3",
					"预留4",
					"无附加信息" },
			{
					"有害或污染等级A",
					"有害或污染等级B",
					"有害或污染等级C",
					"有害或污染等级D",
					"预留1",
					"预留2",
					"预留3",
					"预留4",
					"无附加信息" } };
	/*
	 * 读取指定URL的内容并以字符串返回
	 */
	public static String downVersion(String strName,String url) {
		// Creates the storage folder, creates and opens the named file there, then reads the whole
		// response as GB2312 text and returns it; any failure is logged and yields the empty
		// string.
		String str = "";
		StringBuffer sb = new StringBuffer();
		InputStream is = null;
		BufferedReader br = null;
		FileOutputStream out = null;
		try {
			URL u = new URL(url);  
            //下载目录  
            String filepath = Environment.getExternalStorageDirectory() + "/msa/";  
            //组合为完整的文件路径  
            String tmpfname = filepath+"/"+strName;
            //创建URL连接  
            URLConnection conn = u.openConnection();  
            is = conn.getInputStream();
            // GB2312 decoding is fixed, so a response in another charset comes back with garbled
            // characters.
            br = new BufferedReader(new InputStreamReader(is,"gb2312"));  
            //把请求到的数据转换成String输出  
            byte[] nr = new byte[1024];  
            File file = new File(filepath);
    		if(!file.exists())
    		{
    			// mkdirs also creates any missing parent directories.
    			new File(filepath).mkdirs();
    		}
            File fname = new File(tmpfname);
            fname.createNewFile();
            // Opening a FileOutputStream on an existing file truncates it to zero length.
            out = new FileOutputStream(fname);
            int len;
            char[] cr = new char[1024];
            // Reads in 1024-char chunks until end of stream, so the whole body ends up in memory.
            while ((len = br.read(cr)) != -1) {  
            	sb.append(cr, 0, len);
            }  
            str = sb.toString();
            is.close();  
            br.close();  
          
        } catch (Exception e) {
            // The exception message may be null; Log replaces a null message with placeholder
            // text.
            Log("-------得到OA待办列表URL error-----", e.getMessage());
        } finally {
            // The streams may already be closed by the try block; closing again is harmless, and
            // these calls also cover the exception path.
            closeQuietly(out);
            closeQuietly(br);
            closeQuietly(is);
        }  
		return str;
	}
	
	
	/*
	 * 下载文件到SD卡，返回保存的文件路径
	 */
	public static String downApk(String strName,String url) {
		// The name is appended to the base URL and reused as the local file name, so the base
		// should end with a path separator, for example a base ending in "/files/" and the name
		// "app.apk".
		String str = "";
		InputStream is = null;
		BufferedReader br = null;
		FileOutputStream out = null;
		try {
			URL u = new URL(url+strName);  
            //下载目录  
            String filepath = Environment.getExternalStorageDirectory() + "/msa/";  
            //组合为完整的文件路径  
            String tmpfname = filepath+strName;
            
            //创建URL连接  
            URLConnection conn = u.openConnection();  
            is = conn.getInputStream();
            br = new BufferedReader(new InputStreamReader(is,"gb2312"));  
            byte[] nr = new byte[1024];  
            
            File file = new File(filepath);
    		if(!file.exists())
    		{
    			new File(filepath).mkdirs();
    		}
            File fname = new File(tmpfname);
            fname.createNewFile();
            out = new FileOutputStream(fname);
            int len;
            // Copies raw bytes from the connection stream, not from the reader, so binary content
            // is preserved unchanged.
            while ((len = is.read(nr)) != -1) {
            	out.write(nr, 0, len);
            }  
            
            is.close();  
            br.close();
            out.close();
            // The path is set only after the full copy and the closes succeed, so the empty string
            // tells the caller the download failed.
            str = tmpfname;
        } catch (Exception e) {
            Log("-------得到OA待办列表URL error-----", e.getMessage());
        } finally {
            closeQuietly(out);
            closeQuietly(br);
            closeQuietly(is);
        }  
		return str;
	}
	
	/*
	 * 将数值四舍五入保留指定位小数
	 */
	public static Double roundDouble(double val, int precision) {
		Double ret = null;
		try {
			// Adds 0.5 and floors, so halves round toward positive infinity: 1.25 at precision 1
			// gives floor(12.5 + 0.5) / 10 = 1.3, and -1.25 gives floor(-12.5 + 0.5) / 10 = -1.2.
			double factor = Math.pow(10, precision);
			ret = Math.floor(val * factor + 0.5) / factor;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	/**
	 * Closes a possibly null stream and prints any IOException instead of propagating it, so
	 * cleanup in finally blocks never throws.
	 */
	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	public static void disSingleDia() {
		if(dialog!=null){
			dialog.dismiss();
		}
		
	}
	/**
	 * 对话框1
	 * @param title 标题
	 * @param view 内容
	 * @return
	 */
	public static AlertDialog CommonDialog(Context context, View view, int title,
			String PositiveButtonText, DialogInterface.OnClickListener PositiveButtonListener, 
			String NegativeButtonText, DialogInterface.OnClickListener NegativeButtonListener) {
		// A button is added only when its text is non-null and non-empty, so passing null or ""
		// omits that button and its listener.
		AlertDialog.Builder builder;
		builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setView(view);
		if (PositiveButtonText != null && !"".equals(PositiveButtonText)) {
			builder.setPositiveButton(PositiveButtonText,
					PositiveButtonListener);
		}
		if (NegativeButtonText != null && !"".equals(NegativeButtonText)) {
			builder.setNegativeButton(NegativeButtonText,
					NegativeButtonListener);
		}
		// The new dialog overwrites mutilDialog, so only the latest one stays reachable through
		// the field.
		mutilDialog = builder.create(); // 创建对话框
		mutilDialog.show(); // 显示对话框
		return mutilDialog;
	}

	public static void CommonDialog(Context context, View view, int title,
			String PositiveButtonText, DialogInterface.OnClickListener PositiveButtonListener, 
			String NegativeButtonText, DialogInterface.OnClickListener NegativeButtonListener,
			String NeutralButtonText, DialogInterface.OnClickListener NeutralButtonListener) {
		AlertDialog.Builder builder;
		builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setView(view);
		if (PositiveButtonText != null && !"".equals(PositiveButtonText)) {
			builder.setPositiveButton(PositiveButtonText,PositiveButtonListener);
		}
		if (NegativeButtonText != null && !"".equals(NegativeButtonText)) {
			builder.setNegativeButton(NegativeButtonText,NegativeButtonListener);
		}
		if (NeutralButtonText != null && !"".equals(NeutralButtonText)) {
			builder.setNeutralButton(NeutralButtonText,NeutralButtonListener);
		}
		// Overwrites the field read by disSingleDia, so that method dismisses only the latest
		// dialog from this overload.
		dialog = builder.create(); // 创建对话框
		dialog.show(); // 显示对话框
	}
	
	public static void disMutilDialog() {
		if(lineDialog!=null){
			lineDialog.dismiss();
		}
		
	}
	/**
	 *对话框3
	 * @param title 标题
	 * @param view 内容
	 */
	public static void LineDialog(Context context, View view, int title,
			String PositiveButtonText, DialogInterface.OnClickListener PositiveButtonListener, 
			String NegativeButtonText, DialogInterface.OnClickListener NegativeButtonListener) {
		// A new dialog is built only when there is none or the previous one is no longer showing;
		// while one is visible, calls are ignored and their view and listeners are dropped.
		if(lineDialog==null||!lineDialog.isShowing()){
			AlertDialog.Builder builder;
			builder = new AlertDialog.Builder(context);
			builder.setTitle(title);
			builder.setView(view);
			if (PositiveButtonText != null && !"".equals(PositiveButtonText)) {
				builder.setPositiveButton(PositiveButtonText,
						PositiveButtonListener);
			}
			if (NegativeButtonText != null && !"".equals(NegativeButtonText)) {
				builder.setNegativeButton(NegativeButtonText,
						NegativeButtonListener);
			}
			lineDialog = builder.create(); // 创建对话框
			lineDialog.show(); // 显示对话框
		}
	}
	
	/** 
	 * 将dp转换为与之相等的px 
	 */  
	public static int DipToPx(Resources resources, int dip) {  
		// Multiplies by the display density; with density 2.0, 10 dp gives 20.0 and then 20 px.
		float fPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dip, resources.getDisplayMetrics());
		int iPx = Math.round(fPx);
		return iPx;
	}
	
	/** 
	 * 将px转换为与之相等的dp 
	 */  
	public static int PxToDip(Resources resources, int px) {  
		// Divides by density and rounds, so at density 1.5, 10 px gives 6.67 and then 7 dp.
		float fDip = px / resources.getDisplayMetrics().density;
		int iDip = Math.round(fDip);
		return iDip;
	}
	
	/**
	 * Number of kilometres in one nautical mile.
	 */
	public static final float nm_km=1.852f;    //千米到海里的转换
	
	/**
	 * 千米转换成海里
	 * @param km
	 * @return
	 */
	public static float KmToNm(float km) {
		// Dividing by 1.852 gives nautical miles: 3.704 km becomes 2.0 nm.
		float nm=km/nm_km;
		return nm;	
	}
	
	/**
	 * 当前日期转换为格式为"yyyy-MM-dd"的String
	 * 
	 * @return
	 */
	public static String systemToDate() {
		// Uses the device's default time zone and locale.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		return formatter.format(curDate);
	}
	
	/**
	 * 字符串转换成日期
	 * 
	 * @param sStr
	 * @return Date 
	 */   
	public static Date strToDate(String sStr) {
		if (sStr == null) {
			return null;
		}
		SimpleDateFormat formatter = null;
		// The pattern is chosen only by string length: 19 is date-time with seconds, 16 without
		// seconds, 10 date only, 8 and 14 compact digits, 15 the Chinese-marker form with hour, 6
		// or 7 year-month, and any other length falls back to the 19-character pattern.
		if(sStr.length()==19){
			formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		}else if(sStr.length()==16){
			formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		}else if(sStr.length()==10){
			formatter = new SimpleDateFormat("yyyy-MM-dd");
		}else if(sStr.length()==8){
			formatter = new SimpleDateFormat("yyyyMMdd");
		}else if(sStr.length()==14){
			formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		}else if (sStr.length()==15) {
			formatter = new SimpleDateFormat("yyyy年MM月dd日 HH时");
		}else if(sStr.length()==7||sStr.length()==6){
			formatter = new SimpleDateFormat("yyyy-MM");
		}else{
			formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		}
		ParsePosition pos = new ParsePosition(0);
		// This parse overload returns null instead of throwing when the text does not match, so
		// callers must handle a null Date.
		Date strtodate = formatter.parse(sStr, pos);
		return strtodate;
	}
	
	  /**
	    * 闪动效果
	    * @param iv_chat_head
	    */
       public static void setFlickerAnimation(ImageView iv_chat_head) {
           // One cycle fades from opaque to transparent over 500 ms; with REVERSE and INFINITE
           // repeat it then fades back in, and the blinking continues until the animation is
           // cleared.
           final Animation animation = new AlphaAnimation(1, 0); // Change
                                                                             // alpha
                                                                             // from
                                                                             // fully
                                                                             // visible
                                                                             // to invisible
           animation.setDuration(500); // duration - half a second
           animation.setInterpolator(new LinearInterpolator()); // do not alter
                                                                                     // animation
                                                                                      // rate
           animation.setRepeatCount(Animation.INFINITE); // Repeat animation
                                                                                // infinitely
           animation.setRepeatMode(Animation.REVERSE);
           // Reverse animation at the end so the button will fade back in
           iv_chat_head.setAnimation(animation);
   }

	  /**
	    * 日期比较
	    * @param startTime
	    */
       public static long TimeComparison(Date startTime) {
       		 Date nowTime = new Date();
             // Integer division truncates, so 90 seconds elapsed gives 1 minute; a start time in
             // the future gives a negative value, and a null start throws.
             long Minutes = (nowTime.getTime() - startTime.getTime())/(60 * 1000);
             return Minutes;
       }
       
       public static long TimeComparisonSecond(Date startTime) {
      		 Date nowTime = new Date();
            // Same as TimeComparison but in whole seconds; 1500 ms elapsed gives 1.
            long Minutes = (nowTime.getTime() - startTime.getTime())/(1000);
            return Minutes;
      }

       /**
        * 获得相差指定天数的日期
        * @param d
        * @param day
        * @return
        */
	public static Date getDateBefore(Date d, int day) {
		Calendar now = Calendar.getInstance();
		now.setTime(d);
		// Calendar is lenient by default, so the day overflows into neighbouring months: adding 5
		// days to the 28th of a 30-day month gives the 3rd of the next month, and a negative day
		// goes backwards.
		now.set(Calendar.DATE, now.get(Calendar.DATE) + day);
		return now.getTime();
	}
	
	//将出度位数转换成度分单位
	public static String Convert2Longititudee(int number){
		String s="";
		// Divides the integer by 600000 and splits its decimal string at the point: 18300000 gives
		// "30.5", so the degrees are "30" and the fraction 0.5 times 60 gives "30.00000" minutes,
		// producing 30°30.00000'.
		String ll=number/600000.0+"";
		if(ll!=null&&!ll.equals("")){
			String[] cpxs=ll.split("\\.");
			String cpx_d=cpxs[0];
			BigDecimal b=new BigDecimal(Float.valueOf("0."+cpxs[1])*60);
			String cpx_f=b.setScale(5, BigDecimal.ROUND_HALF_UP).toString();
			s=cpx_d+"°"+cpx_f+"'";
		}
		return s;
		}
	     
	//转换成东西经和南北纬度
	public static String Convert2Cursor(String ll){
		// Expects a decimal-degree string containing a dot: "30.5" gives degrees "30" and minutes
		// 0.5 × 60 = 30.000, producing 30°30.000'; input without a dot throws
		// ArrayIndexOutOfBoundsException at cpxs[1].
		String s="";
		if(ll!=null&&!ll.equals("")){
			String[] cpxs=ll.split("\\.");
			String cpx_d=cpxs[0];
			BigDecimal b=new BigDecimal(Float.valueOf("0."+cpxs[1])*60);
			String cpx_f=b.setScale(3, BigDecimal.ROUND_HALF_UP).toString();
			s=cpx_d+"°"+cpx_f+"'";
		}
		return s;
	}
	
	//将度分单位转换成常用度单位
	public static String Convert2Z(String ll){
		// Treats the digits after the dot as a fraction, divides it by 60, and re-appends the
		// result without its leading zero: "30.30" gives 0.3 / 60 = 0.00500, so the result is
		// "30.00500".
		String s="";
		if(ll!=null&&!ll.equals("")){
			String[] cpxs=ll.split("\\.");
			String cpx_d=cpxs[0];
			BigDecimal b=new BigDecimal(Float.valueOf("0."+cpxs[1])/60);
			String cpx_f=b.setScale(5, BigDecimal.ROUND_HALF_UP).toString();
			// substring(1) drops the "0" of "0.xxxxx" so the fraction joins the whole-degree part
			// directly.
			s=cpx_d+cpx_f.substring(1);
		}
		return s;
	}
	

	/**
	 * 获取指定月份日期
	 * @param CurrentMonth 当前月份加减
	 * @param NewMonthFormat 指定日期格式
	 * @return
	 */
	public static String getCalendarByMonth(int CurrentMonth ,String NewMonthFormat) {
		// An invalid pattern makes the SimpleDateFormat constructor throw
		// IllegalArgumentException.
		SimpleDateFormat df = new SimpleDateFormat(NewMonthFormat);
		// 得到当前日期
		Calendar cal = Calendar.getInstance();
		// Adding months clamps the day to the target month's length, so the 31st plus one month
		// lands on that month's last day; a negative value moves backwards.
		cal.add(Calendar.MONTH, CurrentMonth);// 月份加减

		return df.format(cal.getTime());
	}
	
	/**
	 * 航行状态取得
	 * 
	 * @param type
	 * @return
	 */
	public static String getNavStatus(int type) {
		String str = "";
		// Only the upper bound is checked: an index past the table gives "", while a negative type
		// throws ArrayIndexOutOfBoundsException.
		if (type < NAV_STATUS.length) {
			str = NAV_STATUS[type];
		}
		return str;
	}
	
	/**
	 * 船类型取得
	 * 
	 * @param type
	 * @return
	 */
	public static String getShipGoods(int type) {
		Log("----------得到船类型--------",type+"");
			String str = "";
			String t1 = type + "";
			// A single digit d from 0 to 7 maps straight to SHIP_TYPE[d]; 8 and 9 give "".
			if (type < 10) {
				if (type < SHIP_TYPE.length) {// 第一位
					String SHIP_TYPEstr = t1.substring(0, 1);
					String SHIP_GOODS_TYPEstr = t1.substring(1, t1.length());
					if (!"".equals(SHIP_TYPEstr)) {
						// A negative type is also below 10, but its first character is "-", so
						// parseInt throws NumberFormatException.
						str = SHIP_TYPE[Integer.parseInt(t1.substring(0, 1))];
					}
				}
			} else if (type < 100) {
				// Two-digit codes use only the tens digit: a tens digit of 1 maps to SHIP_TYPE[0],
				// and 2 through 8 map to SHIP_TYPE[tens - 2], so 35 gives SHIP_TYPE[1]. A tens
				// digit of 9 and codes of 100 or more return "".
				int shiptype = type / 10;
				int i=type%10;
					if (shiptype <= SHIP_TYPE.length ) {
						if (shiptype<2) {
							str += SHIP_TYPE[shiptype-1];
						} else {
							str += SHIP_TYPE[shiptype-2];
						}
					}
			}
			return str;
		}
	
	   /**  
     * 获取系统屏幕亮度  
     * @return  
     */    
    public static int getScreenBrightness(Activity activity) {    
          // Stays -1 when the brightness setting cannot be read, so -1 marks failure rather than a
          // real level.
          int nowBrightnessValue = -1;    
          ContentResolver resolver = activity.getContentResolver();    
          try {    
          nowBrightnessValue = android.provider.Settings.System.  
                         getInt(resolver,Settings.System.SCREEN_BRIGHTNESS);    
          } catch (Exception e) {    
           e.printStackTrace();    
          }    
         return nowBrightnessValue;    
    }    

    
    /**
     * 通过long 类型获得Date类型的系统时间
     * @return
     */
    public static Date getCurrentDatetime() {
		Date currentTime = new Date(System.currentTimeMillis());
		return currentTime;
		}
    
    
    /**
     * 通过系统时间获得String类型的时间格式
     * @param ts
     * @param format
     * @return
     */
    public static String dateFormat(Date ts, String format){
		String s = "";
		// A null date yields "" instead of an exception.
		if(ts==null){
			return s;
		}
		SimpleDateFormat df = new SimpleDateFormat(format);
		s = df.format(ts);
		return s;
		}
    
    //扇形
    public static void drawSector(Canvas canvas, float center_X, float center_Y, float radius,  
            float startAngle, float sweepAngle){  
        //定义一个矩形范围，以画Arc所定义的扇形的矩形范围是圆或椭圆的边界  
        RectF    oval = new RectF(center_X - radius, center_Y - radius, center_X + radius, center_Y + radius);  
        Paint    paint = new Paint();  
        paint.setAntiAlias(true);  
        paint.setColor(android.graphics.Color.RED); 
        paint.setStyle(Paint.Style.STROKE);  
        //弧形，这个方法就是画图的关键，参数介绍，oval为弧线所在的椭圆形边界，start为弧线的起始角度，useCenter为true则弧线和圆心有直线相连，为false则弧线的起点和终点直接相连  
        canvas.drawArc(oval, startAngle+270,sweepAngle, true, paint); 
    }   
     
    /**
     * Compares the Euclidean distance of p from centre c with r: -1 outside, 0 inside, 1 only when
     * the distance equals r exactly as a double.
     */
    public static int distencePC(Point p,Point c,double r){  
        int s=0;  
        double d= Math.hypot(p.x-c.x, p.y-c.y);   
        if(d>r){  
            s=-1;  
        }else if(d<r){  
            s=0;  
        }else{  
            s=1;  
        }  
        return s;  
    }   
    
	public static Point CenterRadiusPoint(Point center, double angle, double radius) {
		Point p = new Point();
		// Converts degrees to radians. Each offset is truncated toward zero before the centre is
		// added: angle 90 and radius 10 around (0,0) give cos ≈ 6e-16 → 0 and sin = 1 → 10, so the
		// point is (0,10), which lies below the centre in screen coordinates.
		double angleHude = Math.PI * angle / 180.0;
		p.x = (int) (Math.cos(angleHude) * radius) + center.x;
		p.y = (int) (Math.sin(angleHude) * radius) + center.y;
		return p;
	}
	
	/**
     * 判断三点是否共线
     * 
     * @param X
     *            点X的X坐标
     * @param Y
     *            点X的Y坐标
     * @param beginX
     *            线段起点X坐标
     * @param beginY
     *            线段起点Y坐标
     * @param endX
     *            线段终点X坐标
     * @param endY
     *            线段终点Y坐标
     * @return boolean 共线返回true
     */
    public static boolean isPointOnLine(double X, double Y, double beginX,
            double beginY, double endX, double endY) {
        // Compares the two cross-product terms with exact double equality, so it tests
        // collinearity with the infinite line through both ends, not whether X,Y lies between
        // them; rounding can make a point that is mathematically on the line fail.
        boolean b = ((endY - beginY) * (X - beginX) == (Y - beginY)
                * (endX - beginX)) ? true : false;
        return b;
    }
				
	/**
	 * 判断折线是否跟多边形相交  
	 * @param polyline 折线
	 * @param polygon 多边形        
	 * @return  
	 */  
	public static boolean IsPolyLineCrossPolygon(Point[] polyline,Point[] polygon){
		// The polyline is open: n points give n-1 segments, and fewer than two points give no
		// segments and false. The polygon is closed: its last vertex connects back to vertex 0.
		int iPolylineCount = polyline.length;
		int iPolygonCount = polygon.length;
		Point p1,p2;
		Point p3,p4;
		for( int i=0 ; i<iPolylineCount ; i++){
			if(i == iPolylineCount-1){
				break;
			}
			p1 = polyline[i];
			p2 = polyline[i+1];

			for( int j=0 ; j<iPolygonCount ; j++ ){
				p3 = polygon[j];
				if(j == iPolygonCount-1){
					p4 = polygon[0];
				}else{
					p4 = polygon[j+1];
				}

				// Returns at the first proper crossing found; touching or collinear contact does
				// not count, since IsLineCrossLine returns false for it.
				if ( IsLineCrossLine(p1, p2, p3, p4) ){
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * 判断两直线是否相交(是否有交点)
	 */
	public static boolean IsLineCrossLine(Point p11,Point p12,Point p21,Point p22)
	{
		// Builds each segment's axis-aligned bounding box as a quick reject before the
		// cross-product tests.
		int minx, miny, maxx, maxy;
		if (p11.x > p12.x) {
			minx = p12.x;
			maxx = p11.x;
		} else {
			minx = p11.x;
			maxx = p12.x;
		}
		if (p11.y > p12.y) {
			miny = p12.y;
			maxy = p11.y;
		} else {
			miny = p11.y;
			maxy = p12.y;
		}

		int minx1, miny1, maxx1, maxy1;
		if (p21.x > p22.x) {
			minx1 = p22.x;
			maxx1 = p21.x;
		} else {
			minx1 = p21.x;
			maxx1 = p22.x;
		}
		if (p21.y > p22.y) {
			miny1 = p22.y;
			maxy1 = p21.y;
		} else {
			miny1 = p21.y;
			maxy1 = p22.y;
		}
		// The box overlap uses strict comparisons, so segments whose boxes only touch, including a
		// vertical or horizontal segment lying on the other's box edge, are rejected early.
		if (maxx1 > minx && minx1 < maxx && maxy1 > miny && miny1 < maxy) {
			int area1, area2;
			// The signs of TRIANGLE_AREA show which side of segment 2 each end of segment 1 lies
			// on; both ends must be strictly on opposite sides, and the test is then repeated with
			// the roles swapped.
			area1 = TRIANGLE_AREA(p11, p21, p22);
			area2 = TRIANGLE_AREA(p12, p21, p22);
			// A zero area means an endpoint lies on the other line, and this is treated as no
			// crossing, so T-junctions and shared vertices return false.
			if (area1 == 0 || area2 == 0) {
				return false;
			} else if ((area1 > 0 && area2 > 0) || (area1 < 0 && area2 < 0)) {
				return false;
			} else {
				area1 = TRIANGLE_AREA(p21, p11, p12);
				area2 = TRIANGLE_AREA(p22, p11, p12);
				if (area1 == 0 || area2 == 0) {
					return false;
				} else if ((area1 > 0 && area2 > 0)
						|| (area1 < 0 && area2 < 0)) {
					return false;
				} else {
					return true;
				}
			}
		}
		return false;
	}
	/**
	 * Returns the 2D cross product of (p - p1) and (p2 - p1), which is twice the signed triangle
	 * area; its sign tells which side of line p1–p2 the point p lies on. The int products can
	 * overflow when coordinate differences exceed about 46,340.
	 */
	public static int TRIANGLE_AREA(Point p,Point p1,Point p2)
	{ 
		return ((p.x - p1.x) * (p2.y - p1.y) - (p.y - p1.y) * (p2.x - p1.x));
	}
	/**
	 * 判断多边形是否跟多边形相交
	 * @param polygon1 
	 * @param polygon2
	 * @return  true:相交(包括Polygon1在Polygon2多边形以内) false:不相交
	 */
	public static boolean IsPolygonCrossPolygon(Point[] polygon1,Point[] polygon2)
	{
		// Both polygons are treated as closed, so n vertices give n edges; any proper edge
		// crossing returns true immediately.
		int iCount1 = polygon1.length;
		int iCount2 = polygon2.length;
		int i,j;
		Point p1,p2,p3,p4;
		for( i = 0; i < iCount1 ; i++ )
		{	
			if( i == iCount1-1 ){
				p1 = polygon1[i];
				p2 = polygon1[0];
			}else{
				p1 = polygon1[i];
				p2 = polygon1[i+1];
			}
			for ( j = 0; j < iCount2; j++ ){
				p3 = polygon2[j];
				if ( j == iCount2-1 ){
					p4 = polygon2[0];
				}else{
					p4 = polygon2[j+1];
				}
				if ( IsLineCrossLine(p1, p2, p3, p4) ){
					return true;
				}
			}
		}
		// 相交标识为false，有可能是一个多边形完全包容了另一个多边形
		if( IsPolygonInPolygon(polygon1, polygon2) || IsPolygonInPolygon(polygon2, polygon1)){
			return true;
		}
		return false;
	}
	/**
	 * 判断多边形1是否在多边形2内
	 * @param polygon1 Polygon1->最小的多边形
	 * @param polygon2
	 * @return
	 */
	public static boolean IsPolygonInPolygon(Point[] polygon1,Point[] polygon2)
	{
		int iCount1 = polygon1.length;
		int iCount2 = polygon2.length;

		// The polyline test covers consecutive vertices; the segment from the last vertex back to
		// the first closes polygon1. An empty polygon1 throws at index -1.
		Point p1 = polygon1[0],p2 = polygon1[iCount1-1];
		if( IsPolylineInPolygon(polygon1, polygon2) && IsLineInPolygon(p1, p2, polygon2) ){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * 判断折线是否包含与多边形内
	 * @param pPolyline1
	 * @param pPolygon2
	 * @return
	 */
	public static boolean IsPolylineInPolygon(Point[] pPolyline1,Point[] pPolygon2)
	{
		int iCount1 = pPolyline1.length;
		int iCount2 = pPolygon2.length;
		// An empty or single-point polyline has no segments and counts as inside.
		for ( int i=0 ; i<iCount1-1 ; i++ )
		{
			Point p1 = pPolyline1[i];
			Point p2 = pPolyline1[i+1];

			if ( !IsLineInPolygon(p1, p2, pPolygon2) ){
				return false;
			}
		}
		return true;
	}
	
	/**
	 * 判断线段是否在多边形内
	 * @param pt1 线段起点
	 * @param pt2 线段终点
	 * @param pPolygon1 多边形
	 * @return
	 */
	public static boolean IsLineInPolygon(Point pt1,Point pt2,Point[] pPolygon1)
	{
		// Both endpoints must pass the point-in-polygon test, and the segment may not properly
		// cross any edge; because touching contacts are not crossings, a segment grazing a vertex
		// still counts as inside.
		if ( PointInPolygon(pPolygon1, (int)pt1.x, (int)pt1.y) && PointInPolygon(pPolygon1, (int)pt2.x, (int)pt2.y)){
			int iCount1 = pPolygon1.length ;
			Point p1,p2,p3,p4;
			for ( int i = 0 ; i < iCount1 ; i++ )
			{
				p1 = pt1;
				p2 = pt2;
				p3 = pPolygon1[i];
				if( i == iCount1-1 ){
					p4 = pPolygon1[0];
				}else{
					p4 = pPolygon1[i+1];
				}
				if (IsLineCrossLine (p1, p2, p3, p4)){
					return false;
				}
			}
			return true;
		} else {
			return false;
		}
	}
	
	 // ==================================================================
    //
    // Description    : 判断点是否在多边形内
    // Return         : 点在多边形内：返回true，其他：返回false
    //
    // Argument         string       Description
    // ---------------  -----------  ------------------------------------
    // pt               Point[]      要进行判断的多边形的顶点数组
    // x                int          测试点的X坐标
    // y                int          测试点的Y坐标
    // ==================================================================
    public static boolean PointInPolygon(Point[] pt,int x,int y)
    {
		// Casts a ray from (x,y) toward +x and counts the edges it crosses; an odd count means
		// inside. With the square (0,0),(10,0),(10,10),(0,10) and the point (5,5), only the right
		// edge counts, giving 1 and so true.
		int nPoints = pt.length;
		int nInt = 0;
		boolean nCross = false;

		for (int i = 0; i < nPoints; i++) 
		{
			if (i == (nPoints -1))
			{
				// The closing edge is passed as pt[0] to pt[last]; TestPoint handles both
				// directions, so the order does not change the result.
				nCross = TestPoint(x, y, pt[0].x, pt[0].y, 
				pt[i].x, pt[i].y);
			}
			else 
			{
				nCross = TestPoint(x, y, pt[i].x, pt[i].y, 
				pt[i + 1].x, pt[i + 1].y);
			}

			if (nCross) 
			{
				nInt++;
			}
		}

		if (nInt == 0) 
		{
			return false;
		}

		// Parity of the crossing count: 1 or 3 mean inside, 2 means the ray entered and left
		// again.
		return ((nInt & 0x01) != 0);
    }
    
	/**
	 * 判断Poit是否跟Line相交
	 * @param x Poit的X坐标
	 * @param y Poit的Y坐标
	 * @param x1 Line起点X坐标
	 * @param y1 Line起点Y坐标
	 * @param x2 Line终点X坐标
	 * @param y2 Line终点Y坐标
	 * @return
	 */
	private static boolean TestPoint(int x, int y, int x1, int y1, int x2, int y2) 
	{
		// d equals (y2 - y1) times the x distance from the point to the edge at height y, so its
		// sign, adjusted for the edge direction, says whether the edge lies to the right of the
		// point.
		int d = (y2 - y1) * (x1 - x) + (y - y1) * (x2 - x1);
		if (y2 > y1) 
		{
				// The half-open range y1 <= y < y2 counts a vertex shared by two edges only once;
				// a horizontal edge matches neither branch and is never counted.
				if (y >= y1 && y < y2 && d >= 0.0)
				{
					return true;
				}
		}
		else 
		{
					// For a downward edge y2 - y1 is negative, so a negative d means the edge is
					// strictly to the right.
					if (y >= y2 && y < y1 && d < 0.0)
					{
						return true;
					}
		}
		return false;
	}
	
	//判断两个矩形是否相交
	public static boolean CheckCross(Rect r1, Rect r2) {

		// Compares centre distance with the sum of half sizes on each axis; <= makes rectangles
		// that share an edge count as crossing, and integer halving drops 0.5 from odd sizes.
		Point c1 = new Point();
		c1.x = r1.left + r1.width() / 2;
		c1.y = r1.top + r1.height() / 2;

		Point c2 = new Point();
		c2.x = r2.left + r2.width() / 2;
		c2.y = r2.top + r2.height() / 2;

		if (Math.abs(c1.x - c2.x) <= r1.width() / 2 + r2.width() / 2
				&& Math.abs(c2.y - c1.y) <= r1.height() / 2 + r2.height() / 2) {
			return true;
		}
		return false;
	}
	
	//读取资源图片
	public static Bitmap readBitmap(Context context, int resId) {  
	    BitmapFactory.Options opt = new BitmapFactory.Options();  
	    // RGB_565 stores 2 bytes per pixel and no alpha channel, so transparent areas of the
	    // resource are lost.
	    opt.inPreferredConfig = Bitmap.Config.RGB_565;   
	    opt.inPurgeable = true;  
	    opt.inInputShareable = true;  
	    //获取资源图片  
	    InputStream is = context.getResources().openRawResource(resId);  
	    try {
	    	// The stream is closed in finally even when decoding throws; decodeStream returns null
	    	// for data it cannot decode.
	    	return BitmapFactory.decodeStream(is,null,opt);
	    } finally {
	    	closeQuietly(is);
	    }
	}
	
	/**
	 * 取得begin和end之间的子串
	 * @param begin
	 * @param end
	 * @param html
	 */
	public static Matcher GetMidValue(String begin, String end, String html) {
		// 正则表达式规则
		String regex = "(?<=(" + begin + "))[.\\s\\S]*?(?=(" + end + "))";
		// 编译正则表达式
		Pattern pattern = Pattern.compile(regex);
		// 操作字符串
		Matcher m = pattern.matcher(html);
		// The returned Matcher has not run yet; callers must call find() before reading groups.
		return m;
	}
	
	/**
	 * 取得正则表达式
	 * @param RegexString 正则规则
	 * @param html 原字符串
	 */
	public static Matcher GetRegexValue(String RegexString, String html) {
		// 编译正则表达式
		Pattern pattern = Pattern.compile(RegexString);
		// 操作字符串
		Matcher m = pattern.matcher(html);
		return m;
	}
	
	
	
	
	/**
	 * 判断是否有SD卡
	 * @return
	 */
	public  static boolean isHasSdcard() {
		// Only MEDIA_MOUNTED counts; read-only or shared states return false.
		String status = Environment.getExternalStorageState();
		if (status.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * 取得SD卡路径
	 * @return
	 */
	public static String getSDCardPath(){
		// Returns "/mnt/sdcard" when its "msa" subfolder exists or can be created, otherwise
		// "/mnt"; the fixed path is used rather than the Environment external-storage path.
		String sdcardPath = "/mnt/sdcard/msa";
        File destDir = new File(sdcardPath);
        boolean mkOK = false;
        if (destDir.exists()) {
        	sdcardPath = "/mnt/sdcard";
			return sdcardPath;
			}else{
				mkOK = destDir.mkdirs();
				if (mkOK) {
//				   创建成功
					sdcardPath = "/mnt/sdcard";
					return sdcardPath;
				} else{
					try {
						sdcardPath = "/mnt";
						 }catch (Exception e) {
							 sdcardPath = "/mnt";
						}
				 }
				}
		return sdcardPath;
	}
	
	/**
	 * A null message becomes placeholder text, and output is written at verbose level only while
	 * isLogShow is true.
	 */
	public static void Log(String tag,String msg){
		if (msg == null) {
			msg = "null,无消息显示!";
		}
		if(isLogShow){
			Log.v("-----msa-----", msg);
		}
	}
	
	/**
	 * 共通getXML对象取得
	 * @return
	 */
	public static String XMLToObj(String contents){
		String str = "";
		// A null argument throws on length(); an empty one returns "".
		if (contents.length() > 0) {
			Matcher m = GlobalUtil.GetMidValue("<RECORD>", "</RECORD>", contents);
			// Every RECORD body is scanned, but str is overwritten each time, so the result is the
			// first co value of the last record that has one.
			while (m.find()) {
				MatchResult mr = m.toMatchResult();
				String value = mr.group(0);
				// The opening marker is "co>" without "<", so text such as "<xco>" also matches.
				Matcher co = GlobalUtil.GetMidValue("co>", "</co>", value);
				if (co.find()) {
					MatchResult comr = co.toMatchResult();
					str = comr.group(0);
				}
			}
		}
		return str;
	}
	
	public static String getWeekOfDate() {
		Date date = new Date(System.currentTimeMillis());
		String[] weekDaysName = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五",
				"星期六" };
		String[] ss = {"0","1","2","3","4","5","6"};
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 indexes
		// weekDaysName from Sunday.
		int intWeek = calendar.get(Calendar.DAY_OF_WEEK) - 1;
		return weekDaysName[intWeek];
	}
	
	/**
	 * 返回日期的星期格式
	 * @param dt
	 * @return
	 */
	public static String getWeekOfDate(String dt) {
		String[] weekDaysName = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五",
				"星期六" };
		String[] ss = {"0","1","2","3","4","5","6"};
		int intWeek = 0;
		try {
			SimpleDateFormat sdf  = new SimpleDateFormat("yyyy-MM-dd");
			// parse(String) reads from the start and ignores trailing text, so a "yyyy-MM-dd
			// HH:mm" string still parses; text it cannot parse returns "".
			Date date = sdf.parse(dt);
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			 intWeek = calendar.get(Calendar.DAY_OF_WEEK) - 1;
		} catch (ParseException e) {
			e.printStackTrace();
			return "";
		}
		return weekDaysName[intWeek];
	}
	
	/**
	 * 取本机电话号码
	 * @param telephonyManager
	 * @return
	 */
	public static String getNativePhoneNumber(TelephonyManager telephonyManager) {
		// Calling getLine1Number requires the phone-state permission and may return null or an
		// empty string when the SIM does not provide a number.
		return telephonyManager.getLine1Number();
	}
	/**
	 * 创建单个文件
	 * 
	 * @param path
	 *            文件路径
	 * @param content
	 *            文件内容
	 * @throws IOException
	 */
	public static void createFile(String path, byte[] content)
			throws IOException {
		// An existing file at the path is overwritten, and the parent directory must already
		// exist.
		FileOutputStream fos = new FileOutputStream(path);
		fos.write(content);
		fos.close();
	}
	
	/**
	 * 保存图片文件至SD卡指定路径下
	 * @param path
	 * @param bitmap
	 * @throws IOException
	 */
	public static void saveBitmap(String path,Bitmap bitmap) throws IOException {
		   File file = new File(path);
		   FileOutputStream out = null;
		   try {
		    out = new FileOutputStream(file);
		    // Quality 100 is the highest JPEG quality. A false result from compress is turned into
		    // an IOException so callers see one failure type.
		    if (bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
		     out.flush();
		     out.close();
		    } else {
		     throw new IOException("图片压缩失败");
		    }
		   } catch (FileNotFoundException e) {
		    e.printStackTrace();
		    // Each exception is printed and rethrown unchanged; finally still closes the stream.
		    throw e;
		   } catch (IOException e) {
		    e.printStackTrace();
		    throw e;
		   } finally {
		    closeQuietly(out);
		   }
		}
	
	  /**
		  * 放大缩小图片
		  * @param bitmap
		  * @param w
		  * @param h
		  * @return
		  */
		public static Bitmap zoomBitmap(Bitmap bitmap, int w, int h) {
			Bitmap BitmapOrg = bitmap;
			int width = BitmapOrg.getWidth();
			int height = BitmapOrg.getHeight();
			int newWidth = w;
			int newHeight = h;
			// Width and height scale independently, so the aspect ratio can change: 200×100 to
			// 100×100 gives factors 0.5 and 1.0. The float cast keeps the division from truncating
			// to 0.
			float scaleWidth = ((float) newWidth) / width;
			float scaleHeight = ((float) newHeight) / height;
			Matrix matrix = new Matrix();
			matrix.postScale(scaleWidth, scaleHeight);
			// Passing true enables bilinear filtering for smoother scaling; the source bitmap is
			// not recycled.
			Bitmap resizedBitmap = Bitmap.createBitmap(BitmapOrg, 0, 0, width,
					height, matrix, true);
			return resizedBitmap;
		}
		
		/**
	     * 功能：判断字符串是否为中文
	     * 粗略判断：如果字符全是字母，则认为不是中文
	     * 如果有一个字符不是字母，则认为是中文
	     * @param str ：字符内容
	     * @return true:中文 false:不是中文
	     */
	    public static boolean isChinese(String str){
	    	boolean iso = false;
	    	char[] c = str.toCharArray();
	    	// Returns true as soon as any character is not an ASCII letter, so digits, spaces and
	    	// punctuation also give true, and an empty string gives false.
	    	for(int i = 0; i < c.length; i++){
	    		if((c[i]>='a'&&c[i]<='z') 
	    				|| (c[i]>='A'&&c[i]<='Z')){
	    		}else{
	    			iso = true;
	    			break;
	    		}
	    	}
	    	return iso;
	    }
	    
	    /**
	     * 返回文件最后修改时间
	     */
	    public static Date getFileModifiedTime(File f) {
	    Calendar cal = Calendar.getInstance();
	    // lastModified returns 0 for a missing file, so the result is then the epoch instant
	    // rather than an error.
	    long time = f.lastModified();
	    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	    cal.setTimeInMillis(time);
	    System.out.println("修改时间: " + formatter.format(cal.getTime()));
	    return cal.getTime();
	    }
}
