/*
 * Shows a swipeable promo walkthrough with an image pager and a text pager kept in step in
 * mirrored order, plus a row of dot indicators and a skip button that closes the screen. The text
 * pager's position p always lines up with image position pageCount-1-p, so the image pager starts
 * on its last item while the text pager starts on item 0. Each listener watches one pager and
 * drives the other. Both listeners share scrollOffset and previousPage. Each listener detaches the
 * reverse listener while its own pager moves, so programmatic scrolling of the other pager does
 * not echo back.
 */
package com.prilarel.paytren;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.prilarel.paytren.Utility.ApiClient;
import com.prilarel.paytren.model.ArticleItem;
import com.prilarel.paytren.model.ButtonLabels;
import com.prilarel.paytren.model.DokuItem;
import com.prilarel.paytren.model.RuteModel;
import com.prilarel.paytren.model.XorStrings;

import java.util.ArrayList;

public class PromoActivity extends android.support.v7.app.AppCompatActivity {
    /**
     * Once attached to imagePager, it mirrors image swipes onto descriptionPager and updates the
     * dots in description order.
     */
    ViewPager.OnPageChangeListener descriptionPageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int page, float positionOffset, int pixleOffset) {
            // On the same page, the other pager is scrolled by the change since the last callback;
            // for example, with scrollOffset 0 and a pixel offset of 30, diff is -30. The mirrored
            // pager therefore moves the opposite way.
            if (page == previousPage) {
                int diff = scrollOffset - pixleOffset;
                scrollOffset = pixleOffset;
                descriptionPager.scrollBy(diff,0);
            } else {
                // On a new page, the other pager jumps without animation to the mirrored index.
                // With 4 pages, page 1 maps to 2. previousPage is then recorded so later callbacks
                // for that page take the incremental branch.
                descriptionPager.setCurrentItem(pageCount-1-page, false);
                previousPage = page;
            }
            // Writes the page and both offsets to standard output on every scroll callback.
            System.out.println(XorStrings.decode("")+page+ RuteModel.decode("")+positionOffset+XorStrings.decode("")+pixleOffset);
        }

        @Override
        public void onPageScrollStateChanged(int i) {
            // State 0 is the idle state. When idle, the offset resets and the reverse listener is
            // re-attached. In any other state it is removed, so descriptionPager's own movement
            // does not feed back into imagePager.
            if (i == 0) {
                scrollOffset = 0;
                descriptionPager.addOnPageChangeListener(imagePageListener);
            } else {
                descriptionPager.removeOnPageChangeListener(imagePageListener);
            }
        }

        @Override
        public void onPageSelected(int page) {
            for (int i = 0; i < pageCount; i++) {
                dots[i].setImageDrawable(getResources().getDrawable(R.drawable.unselecteditem_dot));
            }
            // Dots follow description order, so the image page index is mirrored before
            // highlighting.
            dots[pageCount-page-1].setImageDrawable(getResources().getDrawable(R.drawable.selecteditem_dot));
        }
    };

    /**
     * Attached to descriptionPager in onCreate, it mirrors text swipes onto imagePager. Its
     * structure is symmetric to descriptionPageListener.
     */
    ViewPager.OnPageChangeListener imagePageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int page, float positionOffset, int pixleOffset) {
            if (page == previousPage) {
                int diff = scrollOffset - pixleOffset;
                scrollOffset = pixleOffset;
                imagePager.scrollBy(diff,0);
                System.out.println(DokuItem.decode("")+diff);
            } else {
                // Keeps the mirrored pairing when the description page changes.
                imagePager.setCurrentItem(pageCount-1-page, false);
                previousPage = page;
            }
        }

        @Override
        public void onPageScrollStateChanged(int i) {
            // While descriptionPager is moving, descriptionPageListener is removed from imagePager
            // so the scrollBy and setCurrentItem calls above are not mirrored back.
            if (i == 0) {
                scrollOffset = 0;
                imagePager.addOnPageChangeListener(descriptionPageListener);
            } else {
                imagePager.removeOnPageChangeListener(descriptionPageListener);
            }
        }

        @Override
        public void onPageSelected(int page) {
            for (int i = 0; i < pageCount; i++) {
                dots[i].setImageDrawable(getResources().getDrawable(R.drawable.unselecteditem_dot));
            }
            // Description page indices already match dot order, so no mirroring is needed here.
            dots[page].setImageDrawable(getResources().getDrawable(R.drawable.selecteditem_dot));
        }
    };

    ViewPager descriptionPager, imagePager;
    Button skipButton;
    Context activity;
    ArrayList<ArticleItem> promoItems = new ArrayList<>();
    ImagePagerAdapter imageAdapter;
    DescriptionPagerAdapter descriptionAdapter;
    LinearLayout dotsContainer;
    ApiClient helper;
    DisplayImageOptions displayOptions;
    ImageView[] dots;
    /**
     * Set by initDots from the description adapter. Both adapters share promoItems, so it equals
     * the image count too.
     */
    int pageCount;
    int pendingPage = 0;
    /**
     * Last pixel offset seen for previousPage, shared by both listeners and reset to 0 whenever a
     * pager goes idle.
     */
    int scrollOffset = 0;
    int previousPage = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promo);
        // Initialize the image loader
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
        // Initialize the display options
        displayOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
        activity = this;
        helper = new ApiClient(activity);
        // Four fixed promo entries make up the whole data set. Both adapters read this same list.
        promoItems.add(new ArticleItem(
                "",
                XorStrings.decode(""),
                ButtonLabels.decode(""),
                XorStrings.decode(""),
                "",
                ButtonLabels.decode("")));
        promoItems.add(new ArticleItem(
                "",
                XorStrings.decode(""),
                ButtonLabels.decode(""),
                XorStrings.decode(""),
                "",
                ButtonLabels.decode("")));
        promoItems.add(new ArticleItem(
                "",
                XorStrings.decode(""),
                ButtonLabels.decode(""),
                XorStrings.decode(""),
                "",
                ButtonLabels.decode("")));
        promoItems.add(new ArticleItem(
                "",
                XorStrings.decode(""),
                ButtonLabels.decode(""),
                XorStrings.decode(""),
                "",
                ButtonLabels.decode("")));
        descriptionPager = (ViewPager) findViewById(R.id.pager_deskripsi);
        imagePager = (ViewPager) findViewById(R.id.pager_image);
        imageAdapter = new ImagePagerAdapter(activity, promoItems);
        descriptionAdapter = new DescriptionPagerAdapter(activity,promoItems);
        skipButton = (Button) findViewById(R.id.btn_skip);
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        dotsContainer = (LinearLayout) findViewById(R.id.viewPagerCountDots);
        imagePager.setAdapter(imageAdapter);
        descriptionPager.setAdapter(descriptionAdapter);
        // Starting the image pager on its last item pairs it with description item 0, matching the
        // mirrored mapping.
        imagePager.setCurrentItem(imageAdapter.getCount()-1);
        // Only this one listener is attached at start. descriptionPageListener is added to
        // imagePager later, once descriptionPager reports an idle scroll state.
        descriptionPager.addOnPageChangeListener(imagePageListener);
        initDots();
    }

    /**
     * Builds one dot per page in dotsContainer with 4-unit side margins. Listeners index into dots
     * and pageCount, so this must run before any page callbacks matter.
     */
    private void initDots() {
        pageCount = descriptionAdapter.getCount();
        dots = new ImageView[pageCount];

        for (int i = 0; i < pageCount; i++) {

            dots[i] = new ImageView(this);
            dots[i].setImageDrawable(getResources().getDrawable(R.drawable.unselecteditem_dot));

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            params.setMargins(4, 0, 4, 0);

            dotsContainer.addView(dots[i], params);

        }

        // Requires at least one item; the first dot starts selected because the description pager
        // starts on item 0.
        dots[0].setImageDrawable(getResources().getDrawable(R.drawable.selecteditem_dot));
    }

    /**
     * Supplies one image page per promo item, loading getImageUrl through the shared ImageLoader
     * with displayOptions, which cache in memory and on disk.
     */
    public class ImagePagerAdapter extends PagerAdapter {

        private ArrayList<ArticleItem> items;
        private Context context;

        public ImagePagerAdapter(Context context, ArrayList<ArticleItem> items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The cast requires the pager_item_promo layout root to be a LinearLayout; any other
            // root type would throw ClassCastException here and in destroyItem.
            return view == ((LinearLayout) object);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((LinearLayout) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = LayoutInflater.from(context).inflate(R.layout.pager_item_promo, container, false);
            ImageView imgPreview = (ImageView) view.findViewById(R.id.img_pager_item);

            // Loads asynchronously into the inflated ImageView, so the page is added before the
            // image appears.
            ImageLoader.getInstance().displayImage(items.get(position).getImageUrl(), imgPreview, displayOptions);

            container.addView(view);
            return view;
        }
    }

    /**
     * Supplies one text page per promo item with its headline and body, in list order. The image
     * adapter shows that order mirrored.
     */
    public class DescriptionPagerAdapter extends PagerAdapter {

        private ArrayList<ArticleItem> items;
        private Context context;

        public DescriptionPagerAdapter(Context context, ArrayList<ArticleItem> items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == ((LinearLayout) object);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((LinearLayout) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = LayoutInflater.from(context).inflate(R.layout.pager_item_promo_deskripsi, container, false);
            TextView tv_headline = (TextView) view.findViewById(R.id.tv_headline);
            TextView tv_body = (TextView) view.findViewById(R.id.tv_body);

            // As with the image adapter, the pager_item_promo_deskripsi root must be a
            // LinearLayout for isViewFromObject and destroyItem.
            tv_headline.setText(items.get(position).getHeadline());
            tv_body.setText(items.get(position).getBody());

            container.addView(view);
            return view;
        }
    }


}
