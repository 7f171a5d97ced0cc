/*
 * Binds each ResponeMeiTi post into a row of the layout given to the constructor; BaseQuickAdapter
 * calls convert for every row it binds.
 */
package com.talviren.ttzc.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.talviren.commonlib.utils.ImageLoadManager;
import com.talviren.ttzc.R;
import com.talviren.ttzc.bean.ResponeMeiTi;

import java.util.List;

public class MeiTiAdapter extends BaseQuickAdapter<ResponeMeiTi.DataBean.PostsBean, BaseViewHolder> {


    public MeiTiAdapter(int layoutResId, List<ResponeMeiTi.DataBean.PostsBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ResponeMeiTi.DataBean.PostsBean item) {
        helper.setText(R.id.tv_name, item.getTitle());
        helper.setText(R.id.tv_one, item.getIntroduction());
        // A likes count of 7 renders as "查看:7次", which differs from the 阅读 prefix used by the
        // other count lines.
        helper.setText(R.id.tv_two, "查看:" + item.getLikes_count() + "次");
        // The view with id tv_tupian must be an ImageView or the cast throws; the zhanwei mipmap
        // is passed as the placeholder.
        ImageLoadManager.with(mContext).load(item.getCover_image_url()).placeholder(R.mipmap.zhanwei).into((ImageView) helper.getView(R.id.tv_tupian));

    }
}
