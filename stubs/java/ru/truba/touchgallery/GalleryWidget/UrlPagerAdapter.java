// Stand-in for TouchGallery's UrlPagerAdapter (outside code that no registry serves): one page per
// image URL, loaded with Universal Image Loader (initialised by the app); a page click goes to the
// listener.
package ru.truba.touchgallery.GalleryWidget;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.util.List;

public class UrlPagerAdapter extends PagerAdapter {

    private final Context mContext;
    private final List<String> mUrls;
    private final View.OnClickListener mListener;
    private ImageView mCurrent;

    public UrlPagerAdapter(Context context, List<String> urls, View.OnClickListener listener) {
        mContext = context;
        mUrls = urls;
        mListener = listener;
    }

    @Override
    public int getCount() {
        return mUrls.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView view = new ImageView(mContext);
        view.setScaleType(ImageView.ScaleType.FIT_CENTER);
        view.setOnClickListener(mListener);
        container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The loaded bitmap is kept in the tag; a failed or pending load leaves it null
        ImageLoader.getInstance().displayImage(mUrls.get(position), view, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String uri, View v, Bitmap bitmap) {
                v.setTag(bitmap);
            }
        });
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        mCurrent = (ImageView) object;
    }

    /** The bitmap of the page shown, or null while it isn't loaded. */
    public Bitmap getCurrentImage() {
        return mCurrent == null ? null : (Bitmap) mCurrent.getTag();
    }

    /** The image's file name from its URL, without extension ("" when the URL has none). */
    @Override
    public CharSequence getPageTitle(int position) {
        String name = Uri.parse(mUrls.get(position)).getLastPathSegment();
        return name == null ? "" : name.replaceFirst("\\.[^.]*$", "");
    }
}
