/*
 * Two counters that countRequest and countCache raise only while enbaleCount is true.
 * clearStatistics resets both whatever the flag is.
 */
package ren.yale.android.cachewebviewlib;

/**
 * <p>描述：磁盘请求统计</p>
 */
public class DiskReqStatiticsMsg {
    public boolean enbaleCount = false;    //默认不开启统计
    public long totalReqCount = 0;        //总请求的资源数量
    public long totalCacheCount = 0;      //总命中的缓存数量

    void countRequest(){
        if(enbaleCount){
            totalReqCount++;
        }
    }

    void countCache(){
        if(enbaleCount){
            totalCacheCount++;
        }
    }

    public void clearStatistics(){
        totalReqCount = 0;
        totalCacheCount = 0;
    }
}
