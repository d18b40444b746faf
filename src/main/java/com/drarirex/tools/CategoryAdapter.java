/*
 * Feeds an expandable list with one group per category and, under each group, either its products
 * or its sub-categories, chosen by the category's sub-category count. Row names are parsed as
 * HTML, and images are fetched lazily. On the first bind of an item without a bitmap, the adapter
 * sets the item's isLoadImage flag and starts a DownloadImageCategory task. The task downloads and
 * decodes the image, rounds its corners, stores the bitmap on the item and asks the adapter to
 * redraw on the UI thread, so the next bind shows it. Lists are read straight from the Category
 * objects passed in.
 */
package com.drarirex.tools;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarirex.R;
import com.drarirex.data.Category;
import com.drarirex.data.Product;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

public class CategoryAdapter extends BaseExpandableListAdapter {

    /**
     * Top-level categories in display order; a null list gives zero groups.
     */
    private ArrayList<Category> items;
    private Activity activity;
    private LayoutInflater inflater;

    public CategoryAdapter(Activity activity, ArrayList<Category> items) {
        this.items = items;
        this.activity = activity;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        // Recycled rows are reused, so each view below is set again on every bind.
        View row = convertView;
        if (row == null) {
            row = inflater.inflate(R.layout.sub_category_row, null);
        }

        String name;
        ImageView imageView = (ImageView) row.findViewById(R.id.product_image);
        // A count of zero means the children are products; otherwise getSubCategoryList must hold
        // at least that many entries, because getChildrenCount reports the count.
        if (items.get(groupPosition).getSubCategoriesCount() == 0) {
            // no sub categories, item is a product
            Product product = items.get(groupPosition).getProductList().get(childPosition);
            name = product.getName();
            // Product rows carry the product id as their tag.
            row.setTag(product.getId());
            imageView.setBackgroundResource(R.drawable.image_border);

            if (product.getImageBitmap() != null) {
                imageView.setImageBitmap(product.getImageBitmap());
                imageView.setVisibility(View.VISIBLE);
            } else {
                // The flag is set before starting, so later binds don't start a second download;
                // it is never cleared, so this adapter does not retry a failed download.
                if (!product.isLoadImage) {
                    product.isLoadImage = true;
                    DownloadImageCategory downloadImageCategory = new DownloadImageCategory(product, this);
                    downloadImageCategory.execute(new Void[0]);
                }
                // Clears any image left from a recycled row until the download finishes.
                imageView.setImageBitmap(null);
            }
        } else {
            // load a subcategory
            Category category = items.get(groupPosition).getSubCategoryList().get(childPosition);
            name = category.getName();
            if (category.getImageBitmap() != null) {
                imageView.setImageBitmap(category.getImageBitmap());
                imageView.setVisibility(View.VISIBLE);
            } else {
                if (!category.isLoadImage) {
                    category.isLoadImage = true;
                    DownloadImageCategory downloadImageCategory = new DownloadImageCategory(category, this);
                    downloadImageCategory.execute(new Void[0]);
                }
                imageView.setImageBitmap(null);
            }
        }

        TextView title = (TextView) row.findViewById(R.id.product_title);
        title.setText(Html.fromHtml(name));
        return row;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // For categories with sub-categories the count from the server is used, not the list size;
        // a count of 0 with 4 products gives 4 children.
        int count = items.get(groupPosition).getSubCategoriesCount();

        if (count == 0) {
            count = items.get(groupPosition).getProductList().size();
        }

        return count;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return null;
    }

    @Override
    public int getGroupCount() {
        // A null list is treated as empty.
        return items != null ? items.size() : 0;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0l;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            row = inflater.inflate(R.layout.category_row, null);
        }

        TextView title = (TextView) row.findViewById(R.id.product_title);
        title.setText(Html.fromHtml(items.get(groupPosition).getName()));
        ImageView imageView = (ImageView) row.findViewById(R.id.product_image);
        imageView.setTag(items.get(groupPosition).getImageUrl());

        if (items.get(groupPosition).getImageBitmap() != null) {
            imageView.setImageBitmap(items.get(groupPosition).getImageBitmap());
            imageView.setVisibility(View.VISIBLE);
        } else {
            if (!items.get(groupPosition).isLoadImage) {
                items.get(groupPosition).isLoadImage = true;
                DownloadImageCategory downloadImageCategory = new DownloadImageCategory(items.get(groupPosition), this);
                downloadImageCategory.execute(new Void[0]);
            }
            imageView.setImageBitmap(null);
        }

        // Set on every bind, since a recycled row may carry the other arrow.
        if (isExpanded)
            ((ImageView) row.findViewById(R.id.product_arrow)).setImageResource(R.drawable.arrow_down);
        else
            ((ImageView) row.findViewById(R.id.product_arrow)).setImageResource(R.drawable.arrow);

        return row;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Background loader for one Category or Product image; any item that is not a Category is cast
     * to Product.
     */
    class DownloadImageCategory extends AsyncTask<Void, Void, Boolean> {
        View view;
        int repeter = 0;
        int maxRepeter = 0;
        Object item;
        CategoryAdapter adapter;

        DownloadImageCategory(Object item, CategoryAdapter _adapter) {
            this.item = item;
            adapter = _adapter;
        }

        /**
         * Reads in 16 KB chunks until the end of the stream and returns all bytes; the caller
         * closes the stream.
         */
        public byte[] inputStreamToByteArray(InputStream is) throws IOException {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            int nRead;
            byte[] data = new byte[16384];

            while ((nRead = is.read(data, 0, data.length)) != -1) {
                buffer.write(data, 0, nRead);
            }

            buffer.flush();
            byte[] byteArray = buffer.toByteArray();

            return byteArray;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                URL content;
                if (item instanceof Category) {
                    content = new URL(((Category) item).getImageUrl());
                } else {
                    content = new URL(((Product) item).getImageUrl());
                }
                InputStream in = content.openConnection().getInputStream();
                byte[] imgContent = inputStreamToByteArray(in);
                in.close();
                Bitmap bmp;

                bmp = BitmapFactory.decodeByteArray(imgContent, 0, imgContent.length);
                // Corner radius 45 is applied before storing, so the bitmaps kept on items are
                // already rounded.
                bmp = Utils.getRoundedCornerBitmap(bmp, 45);

                if (item instanceof Category) {
                    ((Category) item).setImageBitmap(bmp);
                } else {
                    ((Product) item).setImageBitmap(bmp);
                }

                // Redraws only when decoding produced a bitmap; notifyDataSetChanged must run on
                // the UI thread, hence runOnUiThread.
                if (bmp != null) {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                adapter.notifyDataSetChanged();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                    return true;
                }

            } catch (Exception e) {
                // Any error leaves the item without a bitmap and returns false, while isLoadImage
                // stays set.
                e.printStackTrace();
            }
            return false;
        }
    }
}
