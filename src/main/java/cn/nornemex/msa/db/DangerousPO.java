/*
 * Holds one record as a flat set of String values, each with a public getter and setter and no
 * logic between them. Values enter only through the setters and leave only through the getters.
 * Neither side converts, trims, validates or copies anything, so what a caller stores is exactly
 * what the next caller reads, null included. The class declares no constructor, so the implicit
 * no-argument one leaves every field null until its setter runs, and no order of calls is
 * required. Because equals and hashCode are inherited from Object, two instances holding identical
 * values still compare unequal and cannot stand in for each other as map keys.
 */
package cn.nornemex.msa.db;

/**
 * Instances are mutable and have no synchronization: a setter on one thread and a getter on
 * another have no happens-before ordering, so an instance shared between threads needs outside
 * locking or safe publication.
 */
public class DangerousPO {
	/**
	 * Held as text like every other field, so a numeric key must be formatted before setId and
	 * parsed after getId, and sorting by it is lexicographic, e.g. "10" sorts before "9".
	 */
	private String id;
	private String icsc;
	private	String cn;
	private	String en;
	private String gjbh;
	private String shbh;
	private String gn;
	private String shgzbh;
	private	String gj;
	private	String futype;
	private	String bzl;
	private String dirttype;
	private String spname;
	private	String ysfs;
	private	String xl;
	private	String cdgk;
	/**
	 * The underscore stays in the accessor names (getLive_code), so under the JavaBeans naming
	 * rule the property is live_code, not liveCode; a mapper that matches on camel case would miss
	 * these three and every other underscored field below.
	 */
	private	String live_code;
	private	String hot_code;
	private	String food_code;
	private	String yhwzname;
	private	String yhwyname;
	private	String fzs;
	private	String hl;
	/**
	 * From here to srjj the fields come as seven prefixes (hz, bz, jc, pf, yj, xr, sr), each with
	 * the same three suffixes wh, yf and jj, giving 21 fields with identical handling; adding a
	 * prefix means adding all three fields and their six accessors.
	 */
	private	String hzwh;
	private	String hzyf;
	private	String hzjj;
	private	String bzwh;
	private	String bzyf;
	private	String bzjj;
	private	String jcwh;
	private	String jcyf;
	private	String jcjj;
	private	String pfwh;
	private	String pfyf;
	private	String pfjj;
	private	String yjwh;
	private	String yjyf;
	private	String yjjj;
	private	String xrwh;
	private	String xryf;
	private	String xrjj;
	private	String srwh;
	private	String sryf;
	private	String srjj;
	private	String safe;
	private	String wlzt;
	
	
	/**
	 * Six more independent Strings; nothing ties them to the groups above, and each is read and
	 * written on its own.
	 */
	private	String	hxwxx;
	private	String	zyjcz;
	private	String	jctj;
	private	String	crwxx;
	private	String	dqjcyx;
	private	String	cqjcyx;
	
	/**
	 * The qt_ prefix covers five fields: sd, zqmd, fd, zrwd and bz.
	 */
	private	String	qt_sd;
	private	String	qt_zqmd;
	private	String	qt_fd;
	private	String	qt_zrwd;
	private	String	qt_bz;
		
	/**
	 * The yt_ prefix covers ten fields, split only by a blank line; its sd, fd, zqmd, zrwd and bz
	 * suffixes repeat the qt_ ones, but the two sets are stored apart, so setting qt_fd leaves
	 * yt_fd unchanged.
	 */
	private	String	yt_sd;
	private	String	yt_fd;
	private	String	yt_rd;
	private	String	yt_md;
	
	private	String	yt_rjd;
	private	String	yt_zqy;
	private	String	yt_zqmd;
	private	String	yt_zrwd;
	private	String	yt_bz;
	private	String	yt_ph;	
	
	/**
	 * The four gt_ fields reuse the fd, rd, md and rjd suffixes of the yt_ group; each is a
	 * separate String, so keeping any pair consistent is left to the caller.
	 */
	private	String	gt_fd;
	private	String	gt_rd;
	private	String	gt_md;
	private	String	gt_rjd;
		
	private	String	hjdata;
	private	String	bz;
	private	String	sginfo;
	
	/**
	 * Six inc_ fields of free text; no format is checked, so any string or null set on them is
	 * stored as given.
	 */
	private	String	inc_name;
	private	String	inc_address;
	private	String	inc_yb;
	private	String	inc_mail;
	private	String	inc_fax;
	private	String	inc_tel;
	
	private	String	jsbm;
	
	private String  cas;
	private  String  ec;
	/**
	 * Getters return the stored reference itself; since String is immutable, a caller cannot
	 * change the record through a returned value, only through a setter.
	 */
	public String getId() {
		return id;
	}
	/**
	 * Setters that reuse the field name as the parameter must keep this.; writing id = id would
	 * assign the parameter to itself and leave the field null.
	 */
	public void setId(String id) {
		this.id = id;
	}
	public String getIcsc() {
		return icsc;
	}
	public void setIcsc(String icsc) {
		this.icsc = icsc;
	}
	public String getCn() {
		return cn;
	}
	public void setCn(String cn) {
		this.cn = cn;
	}
	public String getEn() {
		return en;
	}
	public void setEn(String en) {
		this.en = en;
	}
	public String getGjbh() {
		return gjbh;
	}
	public void setGjbh(String gjbh) {
		this.gjbh = gjbh;
	}
	public String getShbh() {
		return shbh;
	}
	public void setShbh(String shbh) {
		this.shbh = shbh;
	}
	public String getGn() {
		return gn;
	}
	public void setGn(String gn) {
		this.gn = gn;
	}
	public String getShgzbh() {
		return shgzbh;
	}
	public void setShgzbh(String shgzbh) {
		this.shgzbh = shgzbh;
	}
	public String getGj() {
		return gj;
	}
	public void setGj(String gj) {
		this.gj = gj;
	}
	public String getFutype() {
		return futype;
	}
	public void setFutype(String futype) {
		this.futype = futype;
	}
	public String getBzl() {
		return bzl;
	}
	public void setBzl(String bzl) {
		this.bzl = bzl;
	}
	public String getDirttype() {
		return dirttype;
	}
	public void setDirttype(String dirttype) {
		this.dirttype = dirttype;
	}
	public String getSpname() {
		return spname;
	}
	public void setSpname(String spname) {
		this.spname = spname;
	}
	public String getYsfs() {
		return ysfs;
	}
	public void setYsfs(String ysfs) {
		this.ysfs = ysfs;
	}
	public String getXl() {
		return xl;
	}
	public void setXl(String xl) {
		this.xl = xl;
	}
	public String getCdgk() {
		return cdgk;
	}
	public void setCdgk(String cdgk) {
		this.cdgk = cdgk;
	}
	public String getLive_code() {
		return live_code;
	}
	/**
	 * Same shape as the other setters: the value passes through unchanged, and the underscored
	 * name must match whatever maps this property by name.
	 */
	public void setLive_code(String live_code) {
		this.live_code = live_code;
	}
	public String getHot_code() {
		return hot_code;
	}
	public void setHot_code(String hot_code) {
		this.hot_code = hot_code;
	}
	public String getFood_code() {
		return food_code;
	}
	public void setFood_code(String food_code) {
		this.food_code = food_code;
	}
	public String getYhwzname() {
		return yhwzname;
	}
	public void setYhwzname(String yhwzname) {
		this.yhwzname = yhwzname;
	}
	public String getYhwyname() {
		return yhwyname;
	}
	public void setYhwyname(String yhwyname) {
		this.yhwyname = yhwyname;
	}
	public String getFzs() {
		return fzs;
	}
	public void setFzs(String fzs) {
		this.fzs = fzs;
	}
	public String getHl() {
		return hl;
	}
	public void setHl(String hl) {
		this.hl = hl;
	}
	public String getHzwh() {
		return hzwh;
	}
	public void setHzwh(String hzwh) {
		this.hzwh = hzwh;
	}
	public String getHzyf() {
		return hzyf;
	}
	public void setHzyf(String hzyf) {
		this.hzyf = hzyf;
	}
	public String getHzjj() {
		return hzjj;
	}
	public void setHzjj(String hzjj) {
		this.hzjj = hzjj;
	}
	public String getBzwh() {
		return bzwh;
	}
	public void setBzwh(String bzwh) {
		this.bzwh = bzwh;
	}
	public String getBzyf() {
		return bzyf;
	}
	public void setBzyf(String bzyf) {
		this.bzyf = bzyf;
	}
	public String getBzjj() {
		return bzjj;
	}
	public void setBzjj(String bzjj) {
		this.bzjj = bzjj;
	}
	public String getJcwh() {
		return jcwh;
	}
	public void setJcwh(String jcwh) {
		this.jcwh = jcwh;
	}
	public String getJcyf() {
		return jcyf;
	}
	public void setJcyf(String jcyf) {
		this.jcyf = jcyf;
	}
	public String getJcjj() {
		return jcjj;
	}
	public void setJcjj(String jcjj) {
		this.jcjj = jcjj;
	}
	public String getPfwh() {
		return pfwh;
	}
	public void setPfwh(String pfwh) {
		this.pfwh = pfwh;
	}
	public String getPfyf() {
		return pfyf;
	}
	public void setPfyf(String pfyf) {
		this.pfyf = pfyf;
	}
	public String getPfjj() {
		return pfjj;
	}
	public void setPfjj(String pfjj) {
		this.pfjj = pfjj;
	}
	public String getYjwh() {
		return yjwh;
	}
	public void setYjwh(String yjwh) {
		this.yjwh = yjwh;
	}
	public String getYjyf() {
		return yjyf;
	}
	public void setYjyf(String yjyf) {
		this.yjyf = yjyf;
	}
	public String getYjjj() {
		return yjjj;
	}
	public void setYjjj(String yjjj) {
		this.yjjj = yjjj;
	}
	public String getXrwh() {
		return xrwh;
	}
	public void setXrwh(String xrwh) {
		this.xrwh = xrwh;
	}
	public String getXryf() {
		return xryf;
	}
	public void setXryf(String xryf) {
		this.xryf = xryf;
	}
	public String getXrjj() {
		return xrjj;
	}
	public void setXrjj(String xrjj) {
		this.xrjj = xrjj;
	}
	public String getSrwh() {
		return srwh;
	}
	public void setSrwh(String srwh) {
		this.srwh = srwh;
	}
	public String getSryf() {
		return sryf;
	}
	public void setSryf(String sryf) {
		this.sryf = sryf;
	}
	public String getSrjj() {
		return srjj;
	}
	public void setSrjj(String srjj) {
		this.srjj = srjj;
	}
	public String getSafe() {
		return safe;
	}
	public void setSafe(String safe) {
		this.safe = safe;
	}
	public String getWlzt() {
		return wlzt;
	}
	public void setWlzt(String wlzt) {
		this.wlzt = wlzt;
	}
	public String getHxwxx() {
		return hxwxx;
	}
	public void setHxwxx(String hxwxx) {
		this.hxwxx = hxwxx;
	}
	public String getZyjcz() {
		return zyjcz;
	}
	public void setZyjcz(String zyjcz) {
		this.zyjcz = zyjcz;
	}
	public String getJctj() {
		return jctj;
	}
	public void setJctj(String jctj) {
		this.jctj = jctj;
	}
	public String getCrwxx() {
		return crwxx;
	}
	public void setCrwxx(String crwxx) {
		this.crwxx = crwxx;
	}
	public String getDqjcyx() {
		return dqjcyx;
	}
	public void setDqjcyx(String dqjcyx) {
		this.dqjcyx = dqjcyx;
	}
	public String getCqjcyx() {
		return cqjcyx;
	}
	public void setCqjcyx(String cqjcyx) {
		this.cqjcyx = cqjcyx;
	}
	public String getQt_sd() {
		return qt_sd;
	}
	/**
	 * Unlike the earlier setters, this one and the other qt_, yt_ and gt_ setters take a
	 * camel-case parameter (qtSd) and assign without this., which works only because the parameter
	 * name differs from the field name.
	 */
	public void setQt_sd(String qtSd) {
		qt_sd = qtSd;
	}
	public String getQt_zqmd() {
		return qt_zqmd;
	}
	public void setQt_zqmd(String qtZqmd) {
		qt_zqmd = qtZqmd;
	}
	public String getQt_fd() {
		return qt_fd;
	}
	public void setQt_fd(String qtFd) {
		qt_fd = qtFd;
	}
	public String getQt_zrwd() {
		return qt_zrwd;
	}
	public void setQt_zrwd(String qtZrwd) {
		qt_zrwd = qtZrwd;
	}
	public String getQt_bz() {
		return qt_bz;
	}
	public void setQt_bz(String qtBz) {
		qt_bz = qtBz;
	}
	public String getYt_sd() {
		return yt_sd;
	}
	public void setYt_sd(String ytSd) {
		yt_sd = ytSd;
	}
	public String getYt_fd() {
		return yt_fd;
	}
	public void setYt_fd(String ytFd) {
		yt_fd = ytFd;
	}
	public String getYt_rd() {
		return yt_rd;
	}
	public void setYt_rd(String ytRd) {
		yt_rd = ytRd;
	}
	public String getYt_md() {
		return yt_md;
	}
	public void setYt_md(String ytMd) {
		yt_md = ytMd;
	}
	public String getYt_rjd() {
		return yt_rjd;
	}
	public void setYt_rjd(String ytRjd) {
		yt_rjd = ytRjd;
	}
	public String getYt_zqy() {
		return yt_zqy;
	}
	public void setYt_zqy(String ytZqy) {
		yt_zqy = ytZqy;
	}
	public String getYt_zqmd() {
		return yt_zqmd;
	}
	public void setYt_zqmd(String ytZqmd) {
		yt_zqmd = ytZqmd;
	}
	public String getYt_zrwd() {
		return yt_zrwd;
	}
	public void setYt_zrwd(String ytZrwd) {
		yt_zrwd = ytZrwd;
	}
	public String getYt_bz() {
		return yt_bz;
	}
	public void setYt_bz(String ytBz) {
		yt_bz = ytBz;
	}
	public String getYt_ph() {
		return yt_ph;
	}
	public void setYt_ph(String ytPh) {
		// Last of the ten yt_ setters; like them, it stores null or an empty string as given, so a
		// caller cannot tell "never set" from "set to null".
		yt_ph = ytPh;
	}
	public String getGt_fd() {
		return gt_fd;
	}
	public void setGt_fd(String gtFd) {
		gt_fd = gtFd;
	}
	public String getGt_rd() {
		return gt_rd;
	}
	public void setGt_rd(String gtRd) {
		gt_rd = gtRd;
	}
	public String getGt_md() {
		return gt_md;
	}
	public void setGt_md(String gtMd) {
		gt_md = gtMd;
	}
	public String getGt_rjd() {
		return gt_rjd;
	}
	public void setGt_rjd(String gtRjd) {
		gt_rjd = gtRjd;
	}
	/**
	 * Each field from here down has no group prefix and is read and written on its own.
	 */
	public String getHjdata() {
		return hjdata;
	}
	public void setHjdata(String hjdata) {
		this.hjdata = hjdata;
	}
	public String getBz() {
		return bz;
	}
	public void setBz(String bz) {
		this.bz = bz;
	}
	public String getSginfo() {
		return sginfo;
	}
	public void setSginfo(String sginfo) {
		this.sginfo = sginfo;
	}
	/**
	 * The inc_ accessors keep the underscore like live_code, so the bean property is inc_name.
	 */
	public String getInc_name() {
		return inc_name;
	}
	public void setInc_name(String inc_name) {
		this.inc_name = inc_name;
	}
	public String getInc_address() {
		return inc_address;
	}
	public void setInc_address(String inc_address) {
		this.inc_address = inc_address;
	}
	public String getInc_yb() {
		return inc_yb;
	}
	public void setInc_yb(String inc_yb) {
		this.inc_yb = inc_yb;
	}
	public String getInc_mail() {
		return inc_mail;
	}
	public void setInc_mail(String inc_mail) {
		this.inc_mail = inc_mail;
	}
	public String getInc_fax() {
		return inc_fax;
	}
	public void setInc_fax(String inc_fax) {
		this.inc_fax = inc_fax;
	}
	public String getInc_tel() {
		return inc_tel;
	}
	public void setInc_tel(String inc_tel) {
		this.inc_tel = inc_tel;
	}
	public String getJsbm() {
		return jsbm;
	}
	public void setJsbm(String jsbm) {
		this.jsbm = jsbm;
	}
	public String getCas() {
		return cas;
	}
	public void setCas(String cas) {
		this.cas = cas;
	}
	/**
	 * As with every getter here, this returns null until the matching setter has run with a
	 * non-null value.
	 */
	public String getEc() {
		return ec;
	}
	public void setEc(String ec) {
		this.ec = ec;
	}
	

}
