/*
 * Holds one mutable set of settings and session values: logging and HTTPS switches, collection,
 * upload, region, server and patch addresses, device and user details, flags for init, sign-in and
 * payment, and a sorted map of free-form string properties. clone gives a copy whose property map
 * is a new TreeMap filled from this one, so later puts on either side do not reach the other. The
 * String and primitive fields are copied as they are by Object.clone. reset puts every field back
 * to 0, false or the empty string and empties the property map in place.
 */
package com.netease.unisdk.dctool;

import java.util.Map;
import java.util.TreeMap;

public class unisdkdctoolparams implements Cloneable
{
   
    /**
     * The int fields type, region, scene and serverport have no range checks in their setters, so
     * any value is stored. Until set or reset they are 0, and the String fields are null rather
     * than empty.
     */
    private int type;
    private boolean logopen;
    private boolean usehttps;
    private String saurl;
    private String customize_host1;
    private String customize_host2;
    private String customize_host3;
    private String groupid;
    private String regionurl;
    private String uploadurl;
    private int region;
    private String product;
    private String os;
    private String osversion;
    private String mobiletype;
    private String networktype;
    private String starttype;
    private String username;
    private String userid;
    private String deviceid;
    private String channelname;
    private boolean signinresult;
    private boolean initresult;
    private boolean payment;
    private int scene;
    private String servername;
    private String serverip;
    private int serverport;
    private String serverlisturl;
    private String patchurl;
    private String patchlisturl;
    /**
     * Keys are kept in sorted natural order by the TreeMap. setProp swaps in the caller's map
     * object itself, so the caller's later changes to that map show up here.
     */
    private Map<String,String> prop = new TreeMap<String, String>();

    @Override
    public unisdkdctoolparams clone()  {
        // If super.clone threw, the stack trace would be printed and null returned. Because the
        // class implements Cloneable, Object.clone does not throw here in practice.
        unisdkdctoolparams clone_=null;
        try {
            clone_ = (unisdkdctoolparams)super.clone();
            // Object.clone copies only the map reference, so without a fresh map the copy and the
            // original would share one map. For example, a put of ("k", "v") on the clone would
            // then also appear in the original.
            clone_.prop=new TreeMap<String, String>();
            clone_.prop.putAll(this.prop);
        }catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return clone_;
    }
    public void reset(){
        // The map is cleared rather than replaced. Any map reference handed out earlier by getProp
        // therefore sees the properties gone too.
        this.prop.clear();
        this.type=0;
        this.logopen=false;
        this.usehttps=false;
        // After reset the String fields hold "" instead of the null they have on a fresh instance.
        // Code reading them after reset gets empty strings.
        this.saurl="";
        this.customize_host1="";
        this.customize_host2="";
        this.customize_host3="";
        this.groupid="";
        this.regionurl="";
        this.uploadurl="";
        this.region=0;
        this.product="";
        this.os="";
        this.osversion="";
        this.mobiletype="";
        this.networktype="";
        this.starttype="";
        this.username="";
        this.userid="";
        this.deviceid="";
        this.channelname="";
        this.signinresult=false;
        this.initresult=false;
        this.payment=false;
        // scene, like type, region and serverport, goes back to 0, which is also its value on a
        // newly built instance.
        this.scene=0;
        this.servername="";
        this.serverip="";
        this.serverport=0;
        this.serverlisturl="";
        this.patchurl="";
        this.patchlisturl="";
    }
    
    
    public int getType() {
        return type;
    }
    public void setType(int type) {
        this.type = type;
    }
    public String getPatchlisturl() {
        return patchlisturl;
    }
    public void setPatchlisturl(String patchlisturl) {
        this.patchlisturl = patchlisturl;
    }
    public boolean isLogopen() {
        return logopen;
    }
    public void setLogopen(boolean logopen) {
        this.logopen = logopen;
    }
    public boolean isUsehttps() {
        return usehttps;
    }
    public void setUsehttps(boolean usehttps) {
        this.usehttps = usehttps;
    }
    public String getSaurl() {
        return saurl;
    }
    public void setSaurl(String saurl) {
        this.saurl = saurl;
    }
    public String getCustomize_host1() {
        return customize_host1;
    }
    public void setCustomize_host1(String customize_host1) {
        this.customize_host1 = customize_host1;
    }
    public String getCustomize_host2() {
        return customize_host2;
    }
    public void setCustomize_host2(String customize_host2) {
        this.customize_host2 = customize_host2;
    }
    public String getCustomize_host3() {
        return customize_host3;
    }
    public void setCustomize_host3(String customize_host3) {
        this.customize_host3 = customize_host3;
    }
    public String getGroupid() {
        return groupid;
    }
    public void setGroupid(String groupid) {
        this.groupid = groupid;
    }
    public String getRegionurl() {
        return regionurl;
    }
    public void setRegionurl(String regionurl) {
        this.regionurl = regionurl;
    }
    public String getUploadurl() {
        return uploadurl;
    }
    public void setUploadurl(String uploadurl) {
        this.uploadurl = uploadurl;
    }
    public int getRegion() {
        return region;
    }
    public void setRegion(int region) {
        this.region = region;
    }
    public String getProduct() {
        return product;
    }
    public void setProduct(String product) {
        this.product = product;
    }
    public String getOs() {
        return os;
    }
    public void setOs(String os) {
        this.os = os;
    }
    public String getOsversion() {
        return osversion;
    }
    public void setOsversion(String osversion) {
        this.osversion = osversion;
    }
    public String getMobiletype() {
        return mobiletype;
    }
    public void setMobiletype(String mobiletype) {
        this.mobiletype = mobiletype;
    }
    public String getNetworktype() {
        return networktype;
    }
    public void setNetworktype(String networktype) {
        this.networktype = networktype;
    }
    public String getStarttype() {
        return starttype;
    }
    public void setStarttype(String starttype) {
        this.starttype = starttype;
    }
    public String getUsername() {
        return username;
    }
    public void setUsername(String username) {
        this.username = username;
    }
    public String getUserid() {
        return userid;
    }
    public void setUserid(String userid) {
        this.userid = userid;
    }
    public String getDeviceid() {
        return deviceid;
    }
    public void setDeviceid(String deviceid) {
        this.deviceid = deviceid;
    }
    public String getChannelname() {
        return channelname;
    }
    public void setChannelname(String channelname) {
        this.channelname = channelname;
    }
    public boolean isSigninresult() {
        return signinresult;
    }
    public void setSigninresult(boolean signinresult) {
        this.signinresult = signinresult;
    }
    public boolean isInitresult() {
        return initresult;
    }
    public void setInitresult(boolean initresult) {
        this.initresult = initresult;
    }
    public boolean isPayment() {
        return payment;
    }
    public void setPayment(boolean payment) {
        this.payment = payment;
    }
    public int getScene() {
        return scene;
    }
    public void setScene(int scene) {
        this.scene = scene;
    }
    public String getServername() {
        return servername;
    }
    public void setServername(String servername) {
        this.servername = servername;
    }
    public String getServerip() {
        return serverip;
    }
    public void setServerip(String serverip) {
        this.serverip = serverip;
    }
    public int getServerport() {
        return serverport;
    }
    public void setServerport(int serverport) {
        this.serverport = serverport;
    }
    public String getServerlisturl() {
        return serverlisturl;
    }
    public void setServerlisturl(String serverlisturl) {
        this.serverlisturl = serverlisturl;
    }
    public String getPatchurl() {
        return patchurl;
    }
    public void setPatchurl(String patchurl) {
        this.patchurl = patchurl;
    }
    /**
     * Returns the live map, not a copy, so puts and removes through it change this object's state.
     * Call clone to get an independent map.
     */
    public Map<String, String> getProp() {
        // A null map, as left by setProp(null), is replaced here by a new empty TreeMap. Callers
        // of getProp therefore never receive null.
        if(prop==null)prop=new TreeMap<String, String>();
        return prop;
    }
    /**
     * The given map is stored as is, and null is accepted. A later getProp call creates a new
     * empty map in place of a null one.
     */
    public void setProp(Map<String, String> prop) {
        this.prop = prop;
    }

}
