/*
 * Holds one ship record as a mutable bean in which every field is a String and every accessor only
 * reads or replaces that field, with no parsing, validation, defaults or derived values. A field
 * stays null until its setter is called, so callers must handle null for any column never set.
 * Dates, flags and codes are all kept as raw text, so format checks and conversion belong to
 * whoever fills or reads the bean. No accessor depends on another, so setters may be called in any
 * order.
 */
package cn.nornemex.msa.db;

/**
 * There is no explicit constructor, so the implicit no-argument one leaves every field null. The
 * class defines no equals, hashCode or toString, so two instances holding identical values still
 * compare by identity.
 */
public class ShipPO {

    /**
     * Nothing in this class marks this field as a key or requires it to be non-null or unique.
     */
    private String ship_infoid;
    private String cbdjh;
    /** 行政区域 */
    private String area;
    private String cbbsh;
    /** 中文船名 */
    private String zwcm;
    /**
     * This field sits between the Chinese and English name fields, but declaration order has no
     * effect on how any accessor behaves.
     */
    private String port;

    /** 英文船名 */
    private String ywcm;

    private String yzwcm;

    private String ccdjh;

    /** 原船舶登记号 */
    private String ycbdjh;

    private String cjdjh;

    /** 船舶呼号 */
    private String cbhh;

    /** 船籍港代码 */
    private String cjgdm;

    /** 原船籍港 */
    private String ycjg;

    /** 海船内河船标志 */
    private String hcnhcbz;

    /** IMO船舶编号 */
    private String imobh;

    private String hx;

    private String hqdm;

    private String ctcldm;

    /** 船舶类别 */
    private String cbtype;

    private String cbjz;

    /** 建造日期 */
    private String jcrq;

    private String gjrq;

    /** 制造厂 */
    private String zcc;

    /** 建造地点 */
    private String zcdd;

    private String gjdd;

    private String cbcd;

    private String cbxk;

    private String cbxs;

    private String zd;

    private String jd;

    private String zzzd;

    /** 主机种类 */
    private String zjzldm;

    private String zjsl;

    private String zjgl;

    private String tjqzldm;

    private String tjqsl;

    private String mzcs;

    private String hdkfdj;

    private String hdgx;

    private String xw;

    private String cw;

    private String kw;

    /** IC卡卡号 */
    private String ickh;

    /** 备注 */
    private String bz;

    /** 英文制造地点 */
    private String ywzcdd;

    private String ywgjdd;

    /** 英文制造厂 */
    private String ywzcc;

    private String dybz;

    private String gzbz;

    /** 船主 */
    private String owner;

    /** 船主地址 */
    private String Owner_adress;

    /** 船主电话 */
    private String owner_tel;

    /** 船主传真 */
    private String Owner_fax;

    /** 管理人 */
    private String manager;

    /** 管理人地址 */
    private String Manager_adress;

    /** 变更标志 */
    private String bgbz;

    private String fkbz;

    /** 更新标志 */
    private String gxbz;

    private String classcode;

    private String mrut;

    private String syrssdw;

    /** 船舶种类 */
    private String cbkind;

    /** 国籍 */
    private String nation;

    private String zxbz;

    private String lggd;

    private String lzzt;

    private String hdcs;

    private String ckde;

    private String secid;

    private String teamid;

    private String createuser;

    private String createdate;

    private String modifyuser;

    private String modifydate;

    /** 删除标识 */
    private String isdeled;

    private String datasource;

    /** 信用等级 */
    private String credit_level;

    /**
     * These four fields are separate from createuser, createdate, modifydate and teamid; setting
     * one never changes its counterpart, so a caller that needs both must set both.
     */
    private String s_createuser;
    private String s_createdate;
    private String s_modifydate;
    private String s_teamid;

    /**
     * Under JavaBeans naming, this getter exposes a property named ship_infoid, underscore
     * included, because the accessor name copies the field name as written.
     */
    public String getShip_infoid() {
        return ship_infoid;
    }

    public void setShip_infoid(String ship_infoid) {
        this.ship_infoid = ship_infoid;
    }

    public String getCbdjh() {
        return cbdjh;
    }

    public void setCbdjh(String cbdjh) {
        this.cbdjh = cbdjh;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getCbbsh() {
        return cbbsh;
    }

    public void setCbbsh(String cbbsh) {
        this.cbbsh = cbbsh;
    }

    /**
     * The getZwcm and setZwcm pair is split by the port accessors; the split only affects reading
     * order in the file, not behaviour.
     */
    public String getZwcm() {
        return zwcm;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public void setZwcm(String zwcm) {
        this.zwcm = zwcm;
    }

    public String getYwcm() {
        return ywcm;
    }

    public void setYwcm(String ywcm) {
        this.ywcm = ywcm;
    }

    public String getYzwcm() {
        return yzwcm;
    }

    public void setYzwcm(String yzwcm) {
        this.yzwcm = yzwcm;
    }

    public String getCcdjh() {
        return ccdjh;
    }

    public void setCcdjh(String ccdjh) {
        this.ccdjh = ccdjh;
    }

    public String getYcbdjh() {
        return ycbdjh;
    }

    public void setYcbdjh(String ycbdjh) {
        this.ycbdjh = ycbdjh;
    }

    public String getCjdjh() {
        return cjdjh;
    }

    public void setCjdjh(String cjdjh) {
        this.cjdjh = cjdjh;
    }

    public String getCbhh() {
        return cbhh;
    }

    public void setCbhh(String cbhh) {
        this.cbhh = cbhh;
    }

    public String getCjgdm() {
        return cjgdm;
    }

    public void setCjgdm(String cjgdm) {
        this.cjgdm = cjgdm;
    }

    public String getYcjg() {
        return ycjg;
    }

    public void setYcjg(String ycjg) {
        this.ycjg = ycjg;
    }

    public String getHcnhcbz() {
        return hcnhcbz;
    }

    public void setHcnhcbz(String hcnhcbz) {
        this.hcnhcbz = hcnhcbz;
    }

    public String getImobh() {
        return imobh;
    }

    public void setImobh(String imobh) {
        this.imobh = imobh;
    }

    public String getHx() {
        return hx;
    }

    public void setHx(String hx) {
        this.hx = hx;
    }

    public String getHqdm() {
        return hqdm;
    }

    public void setHqdm(String hqdm) {
        this.hqdm = hqdm;
    }

    public String getCtcldm() {
        return ctcldm;
    }

    public void setCtcldm(String ctcldm) {
        this.ctcldm = ctcldm;
    }

    public String getCbtype() {
        return cbtype;
    }

    public void setCbtype(String cbtype) {
        this.cbtype = cbtype;
    }

    public String getCbjz() {
        return cbjz;
    }

    public void setCbjz(String cbjz) {
        this.cbjz = cbjz;
    }

    public String getJcrq() {
        return jcrq;
    }

    /**
     * Any text is stored as given, including an empty or malformed date, because no conversion
     * takes place here.
     */
    public void setJcrq(String jcrq) {
        this.jcrq = jcrq;
    }

    public String getGjrq() {
        return gjrq;
    }

    public void setGjrq(String gjrq) {
        this.gjrq = gjrq;
    }

    public String getZcc() {
        return zcc;
    }

    public void setZcc(String zcc) {
        this.zcc = zcc;
    }

    public String getZcdd() {
        return zcdd;
    }

    public void setZcdd(String zcdd) {
        this.zcdd = zcdd;
    }

    public String getGjdd() {
        return gjdd;
    }

    public void setGjdd(String gjdd) {
        this.gjdd = gjdd;
    }

    public String getCbcd() {
        return cbcd;
    }

    public void setCbcd(String cbcd) {
        this.cbcd = cbcd;
    }

    public String getCbxk() {
        return cbxk;
    }

    public void setCbxk(String cbxk) {
        this.cbxk = cbxk;
    }

    public String getCbxs() {
        return cbxs;
    }

    public void setCbxs(String cbxs) {
        this.cbxs = cbxs;
    }

    public String getZd() {
        return zd;
    }

    public void setZd(String zd) {
        this.zd = zd;
    }

    public String getJd() {
        return jd;
    }

    public void setJd(String jd) {
        this.jd = jd;
    }

    public String getZzzd() {
        return zzzd;
    }

    public void setZzzd(String zzzd) {
        this.zzzd = zzzd;
    }

    public String getZjzldm() {
        return zjzldm;
    }

    public void setZjzldm(String zjzldm) {
        this.zjzldm = zjzldm;
    }

    public String getZjsl() {
        return zjsl;
    }

    public void setZjsl(String zjsl) {
        this.zjsl = zjsl;
    }

    public String getZjgl() {
        return zjgl;
    }

    public void setZjgl(String zjgl) {
        this.zjgl = zjgl;
    }

    public String getTjqzldm() {
        return tjqzldm;
    }

    public void setTjqzldm(String tjqzldm) {
        this.tjqzldm = tjqzldm;
    }

    public String getTjqsl() {
        return tjqsl;
    }

    public void setTjqsl(String tjqsl) {
        this.tjqsl = tjqsl;
    }

    public String getMzcs() {
        return mzcs;
    }

    public void setMzcs(String mzcs) {
        this.mzcs = mzcs;
    }

    public String getHdkfdj() {
        return hdkfdj;
    }

    public void setHdkfdj(String hdkfdj) {
        this.hdkfdj = hdkfdj;
    }

    public String getHdgx() {
        return hdgx;
    }

    public void setHdgx(String hdgx) {
        this.hdgx = hdgx;
    }

    public String getXw() {
        return xw;
    }

    public void setXw(String xw) {
        this.xw = xw;
    }

    public String getCw() {
        return cw;
    }

    public void setCw(String cw) {
        this.cw = cw;
    }

    public String getKw() {
        return kw;
    }

    public void setKw(String kw) {
        this.kw = kw;
    }

    public String getIckh() {
        return ickh;
    }

    /**
     * The card number is stored as text, so leading zeros are kept exactly as supplied.
     */
    public void setIckh(String ickh) {
        this.ickh = ickh;
    }

    public String getBz() {
        return bz;
    }

    public void setBz(String bz) {
        this.bz = bz;
    }

    public String getYwzcdd() {
        return ywzcdd;
    }

    public void setYwzcdd(String ywzcdd) {
        this.ywzcdd = ywzcdd;
    }

    public String getYwgjdd() {
        return ywgjdd;
    }

    public void setYwgjdd(String ywgjdd) {
        this.ywgjdd = ywgjdd;
    }

    public String getYwzcc() {
        return ywzcc;
    }

    public void setYwzcc(String ywzcc) {
        this.ywzcc = ywzcc;
    }

    public String getDybz() {
        return dybz;
    }

    public void setDybz(String dybz) {
        this.dybz = dybz;
    }

    public String getGzbz() {
        return gzbz;
    }

    public void setGzbz(String gzbz) {
        this.gzbz = gzbz;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    /**
     * The field is named with a capital O, but the JavaBeans property read through this getter is
     * owner_adress, since the decapitalised accessor name is what counts.
     */
    public String getOwner_adress() {
        return Owner_adress;
    }

    /**
     * The parameter differs from the field only in the case of its first letter, which is why the
     * body can assign without this.
     */
    public void setOwner_adress(String owner_adress) {
        // Java names are case-sensitive, so the left side is the field and the right side is the
        // parameter; renaming the parameter to Owner_adress would make this line assign the
        // parameter to itself and leave the field unchanged.
        Owner_adress = owner_adress;
    }

    public String getOwner_tel() {
        return owner_tel;
    }

    public void setOwner_tel(String owner_tel) {
        this.owner_tel = owner_tel;
    }

    public String getOwner_fax() {
        return Owner_fax;
    }

    public void setOwner_fax(String owner_fax) {
        // Like setOwner_adress, this relies on the capitalised field name differing from the
        // lowercase parameter; that is the only reason the unqualified assignment reaches the
        // field.
        Owner_fax = owner_fax;
    }

    public String getManager() {
        return manager;
    }

    public void setManager(String manager) {
        this.manager = manager;
    }

    public String getManager_adress() {
        return Manager_adress;
    }

    public void setManager_adress(String manager_adress) {
        // The same case difference lets this line write the Manager_adress field without this;
        // keep the two names distinct or add this before renaming either.
        Manager_adress = manager_adress;
    }

    public String getBgbz() {
        return bgbz;
    }

    public void setBgbz(String bgbz) {
        this.bgbz = bgbz;
    }

    public String getFkbz() {
        return fkbz;
    }

    public void setFkbz(String fkbz) {
        this.fkbz = fkbz;
    }

    public String getGxbz() {
        return gxbz;
    }

    public void setGxbz(String gxbz) {
        this.gxbz = gxbz;
    }

    public String getClasscode() {
        return classcode;
    }

    public void setClasscode(String classcode) {
        this.classcode = classcode;
    }

    public String getMrut() {
        return mrut;
    }

    public void setMrut(String mrut) {
        this.mrut = mrut;
    }

    public String getSyrssdw() {
        return syrssdw;
    }

    public void setSyrssdw(String syrssdw) {
        this.syrssdw = syrssdw;
    }

    public String getCbkind() {
        return cbkind;
    }

    public void setCbkind(String cbkind) {
        this.cbkind = cbkind;
    }

    public String getNation() {
        return nation;
    }

    public void setNation(String nation) {
        this.nation = nation;
    }

    public String getZxbz() {
        return zxbz;
    }

    public void setZxbz(String zxbz) {
        this.zxbz = zxbz;
    }

    public String getLggd() {
        return lggd;
    }

    public void setLggd(String lggd) {
        this.lggd = lggd;
    }

    public String getLzzt() {
        return lzzt;
    }

    public void setLzzt(String lzzt) {
        this.lzzt = lzzt;
    }

    public String getHdcs() {
        return hdcs;
    }

    public void setHdcs(String hdcs) {
        this.hdcs = hdcs;
    }

    public String getCkde() {
        return ckde;
    }

    public void setCkde(String ckde) {
        this.ckde = ckde;
    }

    public String getSecid() {
        return secid;
    }

    public void setSecid(String secid) {
        this.secid = secid;
    }

    public String getTeamid() {
        return teamid;
    }

    public void setTeamid(String teamid) {
        this.teamid = teamid;
    }

    public String getCreateuser() {
        return createuser;
    }

    /**
     * No setter here fills creator or modifier values automatically, so the audit fields hold only
     * what the caller supplies.
     */
    public void setCreateuser(String createuser) {
        this.createuser = createuser;
    }

    public String getCreatedate() {
        return createdate;
    }

    public void setCreatedate(String createdate) {
        // The date is plain text, so ordering records by this value is only chronological if every
        // writer uses the same sortable format.
        this.createdate = createdate;
    }

    public String getModifyuser() {
        return modifyuser;
    }

    public void setModifyuser(String modifyuser) {
        this.modifyuser = modifyuser;
    }

    public String getModifydate() {
        return modifydate;
    }

    public void setModifydate(String modifydate) {
        // Changing another field does not touch this value; a caller that tracks edits must set it
        // itself.
        this.modifydate = modifydate;
    }

    public String getIsdeled() {
        return isdeled;
    }

    /**
     * Marking a record as deleted only stores a String here; nothing in this class hides, filters
     * or rejects such records.
     */
    public void setIsdeled(String isdeled) {
        this.isdeled = isdeled;
    }

    public String getDatasource() {
        return datasource;
    }

    public void setDatasource(String datasource) {
        this.datasource = datasource;
    }

    public String getCredit_level() {
        return credit_level;
    }

    /**
     * Any text is accepted, with no check against a fixed set or range of levels.
     */
    public void setCredit_level(String credit_level) {
        this.credit_level = credit_level;
    }

    public String getS_createuser() {
        return s_createuser;
    }

    public void setS_createuser(String s_createuser) {
        this.s_createuser = s_createuser;
    }

    public String getS_createdate() {
        return s_createdate;
    }

    public void setS_createdate(String s_createdate) {
        this.s_createdate = s_createdate;
    }

    public String getS_modifydate() {
        return s_modifydate;
    }

    public void setS_modifydate(String s_modifydate) {
        this.s_modifydate = s_modifydate;
    }

    public String getS_teamid() {
        return s_teamid;
    }

    public void setS_teamid(String s_teamid) {
        // Like every other setter in the class, this keeps whatever reference it is given, null
        // included.
        this.s_teamid = s_teamid;
    }
}
