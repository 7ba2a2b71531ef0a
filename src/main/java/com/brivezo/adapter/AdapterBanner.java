/*
 * Supplies ViewPager pages that show banner images for a list of Privilege items, at most three of
 * them. Each page is inflated from a layout, and its image is given a height derived from the
 * screen width and loaded through Universal Image Loader. The Privilege is stored as the image's
 * tag, so the one onClick handler can pass it to the registered listener. instantiateItem returns
 * the page view itself, and isViewFromObject and destroyItem depend on that.
 */
package com.brivezo.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.brivezo.core.Configurators;
import com.brivezo.hengdian.model.Privilege;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.brivezo.util.CollectionUtil;

import java.util.List;

public class AdapterBanner extends PagerAdapter implements OnClickListener{

	private Context context;
	private List<Privilege> privileges;
	/**
	 * Target size for every banner image: full screen width, and a height kept at the 1080:216
	 * ratio.
	 */
	private final ImageSize imageSize;
	public AdapterBanner(Context context,List<Privilege> privileges){
		this.context = context;
		this.privileges = privileges;
		 int screenWidth = Configurators.getScreenWidth(context);
		 // Multiplying before dividing keeps integer precision: a 720 px wide screen gives 216 *
		 // 720 / 1080 = 144, while 216 / 1080 alone would truncate to 0.
		 int height = 216 * screenWidth /1080;  //高度按照尺寸  1080*216 比例，显示banner
	     imageSize = new ImageSize(screenWidth,height);
	}
	
	public boolean isEmpty(){
		return getCount() == 0;
	}
	/**
	 * Caps the page count at three: five privileges give 3 pages, two give 2.
	 */
	@Override
	public int getCount() {
	// 限制为最多3条记录
		return CollectionUtil.size(privileges) < 3 ? CollectionUtil
				.size(privileges) : 3;
	}
	public Privilege getItem(int position) {
		return CollectionUtil.get(privileges, position);
	}
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = View.inflate(context, R.layout.layout_item_banner, null);
		ImageView ivBanner = (ImageView) view.findViewById(R.id.iv_banner);
		// Width fills the page, and the height is the ratio-derived height, so every page has the
		// same banner shape.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, imageSize.getHeight());
		ivBanner.setLayoutParams(params);
		Privilege privilege = getItem(position);
		if(privilege != null){
			ImageLoader.getInstance().displayImage(privilege.getCover(), ivBanner,imageSize);
		}
		// The page must be attached to the container here because the pager only gets back the
		// view, and destroyItem later removes this same view.
		container.addView(view);
		// The tag is set even when the item is null; onClick ignores a null tag.
		ivBanner.setTag(privilege);
		ivBanner.setOnClickListener(this);
		return view;
	}
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		if(object != null && object instanceof View){
			container.removeView((View)object);
		}
	}
	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Identity comparison works because instantiateItem returns the inflated page view as its
		// key object.
		return view == object;
	}
	private IOnClickBannerListener listener;
	@Override
	public void onClick(View v) {
		Privilege privilege = (Privilege) v.getTag();
		// Forwards the click only when a listener is registered and the tapped image carries a
		// Privilege.
		if(listener != null && privilege != null && !TextUtils.isEmpty(privilege.getId()+"")){
			listener.onClickBanner(privilege);
		}
	}
	public void setIOnClickBannerListener(IOnClickBannerListener listener){
		this.listener = listener;
	}

	public interface IOnClickBannerListener {
		public void onClickBanner(Privilege privilege);
	}
	
}
