/*
 * Declares Retrofit GET calls, each returning an RxJava Observable of one response bean type, with
 * the full request URL and its limit and offset fixed in the annotation, so callers choose a page
 * by choosing a method and pass no arguments. Each annotation holds an absolute URL, so Retrofit
 * uses it as given rather than resolving it against the client's base URL. Most columns have a
 * page 1 at offset 0 and a page 2 at offset 20, both with limit 20, so the two calls together
 * cover items 0 to 39.
 */
package com.talviren.ttzc.api;

import io.reactivex.Observable;

import com.talviren.ttzc.bean.ResponeJuJia;
import com.talviren.ttzc.bean.ResponeLanRe;
import com.talviren.ttzc.bean.ResponeLiWu;
import com.talviren.ttzc.bean.ResponeMeiTi;
import com.talviren.ttzc.bean.ResponeShengHou;
import com.talviren.ttzc.bean.ResponeShuMaJia;
import com.talviren.ttzc.bean.ResponeXiJie;
import com.talviren.ttzc.bean.ResponeXieBao;
import com.talviren.ttzc.bean.ResponeZhiNan;
import com.talviren.ttzc.bean.ResponeZuoMei;

import retrofit2.http.GET;

public interface ApiService {

    /**
     * Preview call: limit 5 from offset 0, a short slice of the same column that the two page
     * calls below read 20 at a time.
     */
    @GET("http://api.liwushuo.com/v2/columns/13?limit=5&offset=0")
    Observable<ResponeShengHou> getShengHouPreview();

    @GET("http://api.liwushuo.com/v2/columns/13?limit=20&offset=0")
    Observable<ResponeShengHou> getShengHouPage1();

    /**
     * Offset 20 starts right after page 1's 20 items, so no item is fetched twice when both pages
     * are loaded.
     */
    @GET("http://api.liwushuo.com/v2/columns/13?limit=20&offset=20")
    Observable<ResponeShengHou> getShengHouPage2();

    /**
     * The preview for this column asks for 6 items, one more than the other preview.
     */
    @GET("http://api.liwushuo.com/v2/columns/119?limit=6&offset=0")
    Observable<ResponeXieBao> getXieBaoPreview();
    @GET("http://api.liwushuo.com/v2/columns/119?limit=20&offset=0")
    Observable<ResponeXieBao> getXieBaoPage1();
    @GET("http://api.liwushuo.com/v2/columns/119?limit=20&offset=20")
    Observable<ResponeXieBao> getXieBaoPage2();

    //美体
    @GET("http://api.liwushuo.com/v2/columns/85?limit=20&offset=0")
    Observable<ResponeMeiTi> getMeiTiPage1();
    @GET("http://api.liwushuo.com/v2/columns/85?limit=20&offset=20")
    Observable<ResponeMeiTi> getMeiTiPage2();

    @GET("http://api.liwushuo.com/v2/columns/19?limit=20&offset=0")
    Observable<ResponeXiJie> getXiJiePage1();
    @GET("http://api.liwushuo.com/v2/columns/19?limit=20&offset=20")
    Observable<ResponeXiJie> getXiJiePage2();

    //居家
    @GET("http://api.liwushuo.com/v2/columns/20?limit=20&offset=0")
    Observable<ResponeJuJia> getJuJiaPage1();
    @GET("http://api.liwushuo.com/v2/columns/20?limit=20&offset=20")
    Observable<ResponeJuJia> getJuJiaPage2();

    //送礼
    @GET("http://api.liwushuo.com/v2/columns/5?limit=20&offset=0")
    Observable<ResponeLiWu> getLiWuPage1();
    @GET("http://api.liwushuo.com/v2/columns/5?limit=20&offset=20")
    Observable<ResponeLiWu> getLiWuPage2();

    //数码家电
    @GET("http://api.liwushuo.com/v2/columns/11?limit=20&offset=0")
    Observable<ResponeShuMaJia> getShuMaJiaPage1();
    @GET("http://api.liwushuo.com/v2/columns/11?limit=20&offset=20")
    Observable<ResponeShuMaJia> getShuMaJiaPage2();

    //至美指南
    @GET("http://api.liwushuo.com/v2/columns/104?limit=20&offset=0")
    Observable<ResponeZhiNan> getZhiNanPage1();
    @GET("http://api.liwushuo.com/v2/columns/104?limit=20&offset=20")
    Observable<ResponeZhiNan> getZhiNanPage2();

    //做美
    @GET("http://api.liwushuo.com/v2/columns/48?limit=20&offset=0")
    Observable<ResponeZuoMei> getZuoMeiPage1();
    @GET("http://api.liwushuo.com/v2/columns/48?limit=20&offset=20")
    Observable<ResponeZuoMei> getZuoMeiPage2();

    //懒热
    @GET("http://api.liwushuo.com/v2/columns/9?limit=20&offset=0")
    Observable<ResponeLanRe> getLanRePage1();
    @GET("http://api.liwushuo.com/v2/columns/9?limit=20&offset=20")
    Observable<ResponeLanRe> getLanRePage2();
}
