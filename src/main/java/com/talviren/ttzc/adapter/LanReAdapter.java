/*
 * Binds each ResponeLanRe post into a row of the layout given to the constructor, setting the
 * title, the introduction and the cover; BaseQuickAdapter calls convert for every row it binds.
 */
package com.talviren.ttzc.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.talviren.commonlib.utils.ImageLoadManager;
import com.talviren.ttzc.R;
import com.talviren.ttzc.bean.ResponeLanRe;

import java.util.List;

public class LanReAdapter extends BaseQuickAdapter<ResponeLanRe.DataBean.PostsBean, BaseViewHolder> {


    public LanReAdapter(int layoutResId, List<ResponeLanRe.DataBean.PostsBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ResponeLanRe.DataBean.PostsBean item) {
        helper.setText(R.id.tv_name, item.getTitle());
        helper.setText(R.id.tv_one, item.getIntroduction());
        // The view with id tv_tupian must be an ImageView or the cast throws; the zhanwei mipmap
        // is passed as the placeholder.
        ImageLoadManager.with(mContext).load(item.getCover_image_url()).placeholder(R.mipmap.zhanwei).into((ImageView) helper.getView(R.id.tv_tupian));

    }
}
