/*
 * Binds each ResponeShengHou post into a row of the layout given to the constructor, filling text
 * and cover; BaseQuickAdapter calls convert for every row it binds.
 */
package com.talviren.ttzc.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.talviren.commonlib.utils.ImageLoadManager;
import com.talviren.ttzc.R;
import com.talviren.ttzc.bean.ResponeShengHou;

import java.util.List;

public class ShengHouAdapter extends BaseQuickAdapter<ResponeShengHou.DataBean.PostsBean, BaseViewHolder> {


    public ShengHouAdapter(int layoutResId, List<ResponeShengHou.DataBean.PostsBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ResponeShengHou.DataBean.PostsBean item) {
        helper.setText(R.id.tv_name, item.getTitle());
        helper.setText(R.id.tv_one, item.getIntroduction());
        // A likes count of 12 renders as "阅读:12次".
        helper.setText(R.id.tv_two, "阅读:" + item.getLikes_count() + "次");
        // The view with id tv_tupian must be an ImageView or the cast throws; the zhanwei mipmap
        // is passed as the placeholder.
        ImageLoadManager.with(mContext).load(item.getCover_image_url()).placeholder(R.mipmap.zhanwei).into((ImageView) helper.getView(R.id.tv_tupian));

    }
}
