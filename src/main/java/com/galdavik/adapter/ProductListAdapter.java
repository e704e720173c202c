/*
 * Binds one row per Product2. Each row shows a title (starred when scanned or verified), the note
 * or a fixed new-product text, a scan-state icon with an optional counter, a camera icon and an
 * input field. The field's value is read from and written back to the product's category. The
 * adapter is itself the TextWatcher on every row's EditText. Edits are mapped to a product through
 * the tag of whichever EditText holds focus, and each edited product is collected in
 * changedProducts. setInputState decides whether inputs are shown editable, read-only or left
 * untouched. The keyboard's Next or Done action moves focus to the row below after scrolling to
 * it.
 */
package com.galdavik.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galdavik.activity.ProductListActivity;
import com.galdavik.activity.R;
import com.galdavik.activity.TXSmartApp;
import com.galdavik.capture2.ScanType;
import com.galdavik.capture2.ScanUtil;
import com.galdavik.constants.IntentKeys;
import com.galdavik.enums.ScanStatus;
import com.galdavik.model.Product2;
import com.galdavik.utility.Utility;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Adapter for showing list of products
 */
public class ProductListAdapter extends BaseAdapter implements TextWatcher {

    /**
     * getCount tolerates null, but getView and getProduct index into the list directly.
     */
    private List<Product2> products;

    private ProductListActivity activity;

    /**
     * A HashSet, so a product edited many times is held once, by Product2 equality.
     */
    private Set<Product2> changedProducts;

    /**
     * Taken from activity.getScanner() once; when true, every row's note is cut to one ellipsized
     * line.
     */
    private boolean singleLine = false;

    /**
     * While null or disabled, bindInput only sets the keyboard type and leaves the input views as
     * they are.
     */
    private ProductInputState inputState;

    public interface ProductInputState {

        boolean isEnabled();

        boolean isReadOnly();
    }

    public ProductListAdapter(ProductListActivity activity, List<Product2> products) {
        this.activity = activity;
        this.products = products;
        changedProducts = new HashSet<Product2>();
        singleLine = activity.getScanner();
    }

    public int getCount() {
        return products == null ? 0 : products.size();
    }

    public Object getItem(int position) {
        return getProduct(position);
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View v, final ViewGroup parent) {

        View productView = v;

        if (v == null) {
            LayoutInflater inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            productView = inflater.inflate(R.layout.productscreenlist, null);
        }

        // The row tag and the EditText tag below both hold the bound product; afterTextChanged
        // depends on the EditText tag.
        productView.setTag(getProduct(position));

        TextView ProductTitle = productView.findViewById(R.id.ProductTitle);

        TextView productComment = productView.findViewById(R.id.ProductComments);

        TextView txtScanDublicateCount = productView.findViewById(R.id.scan_dublicate_count);

        ImageView barcodeImage = productView.findViewById(R.id.barcodeImage);

        ImageView CameraImage = productView.findViewById(R.id.cameraImage);

        final Product2 product = products.get(position);

        final EditText editText = productView.findViewById(R.id.etProductInput);

        editText.setTag(product);

        // Removing before adding keeps a recycled row from registering the shared watcher twice.
        editText.removeTextChangedListener(this);
        editText.addTextChangedListener(this);

        // Shows "scanned/expected", e.g. "1/3" when one of three copies is scanned. The status
        // branch below can replace the icon set here. For statuses it does not list, such as NEW,
        // it also hides the counter again.
        if (product.getDuplicateCount() > 1 || product.getScanStatus() == ScanStatus.NEW) {
            txtScanDublicateCount.setVisibility(View.VISIBLE);
            txtScanDublicateCount.setText(product.getScannedDuplicateCount() + "/"
                    + product.getDuplicateCount());

            barcodeImage.setImageResource(R.drawable.scan_question_with_count);

            barcodeImage.setTag("scan_question_with_count_imageview");

        } else {
            txtScanDublicateCount.setVisibility(View.GONE);
        }

        // Refreshed on every bind, so a recycled row's camera view carries its current position
        // under Clicked_position_key.
        CameraImage.setTag(R.id.Clicked_position_key, position);

        String productName = product.getProductName();

        if (product.getScanned() || product.getVerified()) {
            productName = productName + "*";
        }

        ProductTitle.setText(productName);

        // Status is compared by its string form; NEW shows a fixed string resource, and other
        // statuses show the note with HTML tags stripped.
        String productNote = (product.getScanStatus().toString().equals(ScanStatus.NEW.toString()))
                ? activity.getResources().getString(R.string.New_Product_Comment)
                : Utility.stripHtmlTags(product.getProductNote());

        productComment.setText(productNote);

        // This only ever narrows to one line, which is consistent because singleLine is fixed for
        // the adapter's lifetime.
        if (singleLine) {

            productComment.setMaxLines(1);
            productComment.setEllipsize(TextUtils.TruncateAt.END);
        }

        if (productComment.getText().toString().isEmpty()) {
            productComment.setVisibility(View.GONE);
        } else
            productComment.setVisibility(View.VISIBLE);

        // When function 4 is reported blocked, the icon is made INVISIBLE, keeping its space, and
        // the counter is hidden.
        boolean isEnforcedscan = Utility.isFunctionBlocked(activity.getApplicationContext(), 4);

        if (!isEnforcedscan) {

            // For NOT_SCANNED, no expected copies gives the plain question icon, and any copies
            // give the question icon with a count. For SCANNED or MANUAL, scanned >= expected
            // gives a check: the plain check when the scanned count is zero, otherwise the check
            // with a count. E.g. 3 of 3 gives the check with a count, and 2 of 3 falls back to the
            // question icon with a count.
            if (product.getScanStatus().toString().equals(ScanStatus.NOT_SCANNED.toString())) {

                if (product.getDuplicateCount() <= 0) {
                    barcodeImage.setImageResource(R.drawable.scan_question);
                    barcodeImage.setTag("scan_question_imageview");
                } else {
                    barcodeImage.setImageResource(R.drawable.scan_question_with_count);
                    barcodeImage.setTag("scan_question_with_count_imageview");
                }

            } else if (product.getScanStatus().toString().equals(ScanStatus.SCANNED.toString())
                    || product.getScanStatus().toString().equals(ScanStatus.MANUAL.toString())) {

                if (product.getScannedDuplicateCount() >= product.getDuplicateCount()) {

                    if (product.getScannedDuplicateCount() == 0) {
                        barcodeImage.setImageResource(R.drawable.scan_check);

                        barcodeImage.setTag("scan_check_imageview");

                    } else {
                        barcodeImage.setImageResource(R.drawable.scan_check_with_count);
                        barcodeImage.setTag("scan_check_with_count_imageview");
                    }

                } else {
                    barcodeImage.setImageResource(R.drawable.scan_question_with_count);

                    barcodeImage.setTag("scan_question_with_count_imageview");
                }

            } else if (product.getScanStatus().toString().equals(ScanStatus.MANUAL_CHECK_OFF.toString())) {
                // Same rules as the branch above, using the manual check-off drawables.
                if (product.getScannedDuplicateCount() >= product.getDuplicateCount()) {
                    if(product.getScannedDuplicateCount()==0){
                        barcodeImage.setImageResource(R.drawable.manual_checkoff);
                        barcodeImage.setTag("manual_checkoff_imageview");

                    }else {
                        Log.e("test","set scan_manual_with_count");
                        barcodeImage.setImageResource(R.drawable.scan_manual_with_count);
                        barcodeImage.setTag("scan_manual_with_count_imageview");
                    }
                } else {
                    barcodeImage.setImageResource(R.drawable.scan_question_with_count);
                    barcodeImage.setTag("scan_question_with_count_imageview");
                }

            }else {

                // Any remaining status gets the add icon and no counter.
                txtScanDublicateCount.setVisibility(View.GONE);

                barcodeImage.setImageResource(R.drawable.scan_add);
                barcodeImage.setTag("scan_add_imageview");
                Log.e("product_Adapter",barcodeImage.getTag().toString());
            }
        } else {
            txtScanDublicateCount.setVisibility(View.GONE);
            barcodeImage.setVisibility(View.INVISIBLE);
        }

        // The camera icon only appears when a scan type is configured; it shows edit_camera once
        // the product has tags.
        if (ScanUtil.companion.getScanType(TXSmartApp.getContext()) != ScanType.NONE) {

            CameraImage.setImageResource((product.getTags() == null || product.getTags().isEmpty()) ? R.drawable.camera : R.drawable.edit_camera);

        } else {
            CameraImage.setVisibility(View.INVISIBLE);
        }

        // The category string is the value to display; the sequence number is compared against
        // NUMERIC_INPUT_TYPE to choose the keyboard.
        bindInput(productView, product.getProductCategory(), product.getSequenceNumber());

        // On Next or Done in any row but the last, the list scrolls to the following position.
        // After 100 ms it searches downward for the next field, selects that row and puts the
        // cursor at the end of the field. The last row, or any other action, hides the keyboard.
        // Both paths consume the event.
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // The adapter must be attached to a ListView, because the parent is cast to one.
                final ListView listView = (ListView) parent;

                if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE) {

                    if (listView != null && position + 1 < products.size()) {

                        final int newPosition = position + 1;

                        listView.smoothScrollToPosition(newPosition);

                        // The 100 ms delay gives the smooth scroll time to lay out the next row
                        // before the focus search runs.
                        listView.postDelayed(new Runnable() {
                            public void run() {

                                EditText nextField = (EditText) editText.focusSearch(View.FOCUS_DOWN);

                                listView.requestFocusFromTouch();
                                listView.setSelection(newPosition);

                                activity.runOnUiThread(new Runnable() {

                                    public void run() {

                                        if (nextField != null) {

                                            nextField.requestFocus(nextField.getText().toString().length());
                                            nextField.setSelection(nextField.getText().toString().length());

                                            Utility.isTouchAllowed(nextField);
                                        }
                                    }
                                });
                            }
                        }, 100);

                        return true;
                    }
                }

                Utility.hideKeyboard(v);

                return true;
            }
        });

        return productView;
    }

    /**
     * Has no bounds check, so an out-of-range position throws IndexOutOfBoundsException.
     */
    public Product2 getProduct(int position) {

        return products.get(position);
    }

    /**
     * Returns the live set, so callers see and can change the adapter's own collection.
     */
    public Set<Product2> getChangedProducts() {
        return changedProducts;
    }

    public void setInputState(ProductInputState inputState) {
        this.inputState = inputState;
    }

    /**
     * The keyboard type is always set first. With no input state or a disabled one, the method
     * returns early and leaves visibility and text as the layout or an earlier bind left them.
     */
    private void bindInput(View productView, String data, int isNumber) {

        TextView input_value = productView.findViewById(R.id.txtProductInputValue);

        EditText etInput = productView.findViewById(R.id.etProductInput);

        if (isNumber == IntentKeys.NUMERIC_INPUT_TYPE) {

            // Signed decimal numeric keyboard, allowing values such as -2.5.
            etInput.setInputType(InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL
                    | InputType.TYPE_CLASS_NUMBER);

        } else {
            etInput.setInputType(InputType.TYPE_CLASS_TEXT);
        }

        if (inputState == null || !inputState.isEnabled()) {

            return;
        }

        // Read-only rows show the value in a TextView and hide the EditText.
        if (inputState != null && inputState.isReadOnly()) {

            input_value.setVisibility(View.VISIBLE);

            input_value.setText(data);

            etInput.setVisibility(View.GONE);

        } else {

            input_value.setVisibility(View.GONE);

            etInput.setVisibility(View.VISIBLE);

            // The watcher was attached in getView before this call, so setText fires
            // afterTextChanged, which acts on whichever EditText currently has focus.
            etInput.setText(data);

            etInput.setFocusableInTouchMode(true);

            // Places the cursor after the last character of the filled value.
            etInput.setSelection(etInput.getText().toString().length());
        }
    }

    /**
     * Before any change, moves the focused EditText's cursor to its end, whichever field fired.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        View focus = activity.getCurrentFocus();

        if (focus != null && focus instanceof EditText) {
            ((EditText) focus).setSelection(((EditText) focus).getText().toString().length());
        }
    }


    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }


    /**
     * Reads the text from the focused EditText rather than from s, trims it into that field's
     * product as its category, and records the product in changedProducts. The focused field's tag
     * must be a Product2.
     */
    @Override
    public void afterTextChanged(Editable s) {

        View focus = activity.getCurrentFocus();

        if (focus != null && focus instanceof EditText) {

            Product2 product = (Product2) focus.getTag();

            product.setProductCategory(((EditText) focus).getText().toString().trim());

            changedProducts.add(product);
        }
    }
}
