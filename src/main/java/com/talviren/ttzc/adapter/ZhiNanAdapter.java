/*
 * Binds each ResponeZhiNan post into a row of the layout given to the constructor, setting the
 * title, the introduction and the cover image; BaseQuickAdapter calls convert for every row it
 * binds.
 */
package com.talviren.ttzc.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.talviren.commonlib.utils.ImageLoadManager;
import com.talviren.ttzc.R;
import com.talviren.ttzc.bean.ResponeZhiNan;

import java.util.List;

public class ZhiNanAdapter extends BaseQuickAdapter<ResponeZhiNan.DataBean.PostsBean, BaseViewHolder> {


    public ZhiNanAdapter(int layoutResId, List<ResponeZhiNan.DataBean.PostsBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ResponeZhiNan.DataBean.PostsBean item) {
        helper.setText(R.id.tv_name, item.getTitle());
        helper.setText(R.id.tv_one, item.getIntroduction());
        // The view with id tv_tupian must be an ImageView or the cast throws; the zhanwei mipmap
        // is passed as the placeholder.
        ImageLoadManager.with(mContext).load(item.getCover_image_url()).placeholder(R.mipmap.zhanwei).into((ImageView) helper.getView(R.id.tv_tupian));

    }
}
