package com.talviren.ttzc.api;

import b.a.e_2;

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

import f.c.f_2;

/**
 * Each endpoint is a fixed URL carrying its own column id, limit and offset. No parameters are
 * passed in, so reaching any page past the second needs a new method.
 */
public interface ApiService {

    /**
     * The preview asks for only 5 items, for a short strip. The page methods ask for 20 each.
     */
    @f_2(a = "http://api.liwushuo.com/v2/columns/13?limit=5&offset=0")
    e_2<ResponeShengHou> getShengHouPreview();

    @f_2(a = "http://api.liwushuo.com/v2/columns/13?limit=20&offset=0")
    e_2<ResponeShengHou> getShengHouPage1();

    /**
     * Offset 20 with limit 20 continues page 1: page 1 covers items 0–19 of the column and this
     * covers items 20–39.
     */
    @f_2(a = "http://api.liwushuo.com/v2/columns/13?limit=20&offset=20")
    e_2<ResponeShengHou> getShengHouPage2();

    /**
     * This preview asks for 6 items, not 5.
     */
    @f_2(a = "http://api.liwushuo.com/v2/columns/119?limit=6&offset=0")
    e_2<ResponeXieBao> getXieBaoPreview();
    @f_2(a = "http://api.liwushuo.com/v2/columns/119?limit=20&offset=0")
    e_2<ResponeXieBao> getXieBaoPage1();
    @f_2(a = "http://api.liwushuo.com/v2/columns/119?limit=20&offset=20")
    e_2<ResponeXieBao> getXieBaoPage2();

    //美体
    @f_2(a = "http://api.liwushuo.com/v2/columns/85?limit=20&offset=0")
    e_2<ResponeMeiTi> getMeiTiPage1();
    @f_2(a = "http://api.liwushuo.com/v2/columns/85?limit=20&offset=20")
    e_2<ResponeMeiTi> getMeiTiPage2();

    /**
     * Same two-page pattern as the other columns: both pages use the same column id, with offsets
     * 0 and 20.
     */
    @f_2(a = "http://api.liwushuo.com/v2/columns/19?limit=20&offset=0")
    e_2<ResponeXiJie> getXiJiePage1();
    @f_2(a = "http://api.liwushuo.com/v2/columns/19?limit=20&offset=20")
    e_2<ResponeXiJie> getXiJiePage2();

    //居家
    @f_2(a = "http://api.liwushuo.com/v2/columns/20?limit=20&offset=0")
    e_2<ResponeJuJia> getJuJiaPage1();
    @f_2(a = "http://api.liwushuo.com/v2/columns/20?limit=20&offset=20")
    e_2<ResponeJuJia> getJuJiaPage2();

    //送礼
    @f_2(a = "http://api.liwushuo.com/v2/columns/5?limit=20&offset=0")
    e_2<ResponeLiWu> getLiWuPage1();
    @f_2(a = "http://api.liwushuo.com/v2/columns/5?limit=20&offset=20")
    e_2<ResponeLiWu> getLiWuPage2();

    //数码家电
    @f_2(a = "http://api.liwushuo.com/v2/columns/11?limit=20&offset=0")
    e_2<ResponeShuMaJia> getShuMaJiaPage1();
    @f_2(a = "http://api.liwushuo.com/v2/columns/11?limit=20&offset=20")
    e_2<ResponeShuMaJia> getShuMaJiaPage2();

    //至美指南
    @f_2(a = "http://api.liwushuo.com/v2/columns/104?limit=20&offset=0")
    e_2<ResponeZhiNan> getZhiNanPage1();
    @f_2(a = "http://api.liwushuo.com/v2/columns/104?limit=20&offset=20")
    e_2<ResponeZhiNan> getZhiNanPage2();

    //做美
    @f_2(a = "http://api.liwushuo.com/v2/columns/48?limit=20&offset=0")
    e_2<ResponeZuoMei> getZuoMeiPage1();
    @f_2(a = "http://api.liwushuo.com/v2/columns/48?limit=20&offset=20")
    e_2<ResponeZuoMei> getZuoMeiPage2();

    //懒热
    @f_2(a = "http://api.liwushuo.com/v2/columns/9?limit=20&offset=0")
    e_2<ResponeLanRe> getLanRePage1();
    @f_2(a = "http://api.liwushuo.com/v2/columns/9?limit=20&offset=20")
    e_2<ResponeLanRe> getLanRePage2();
}
