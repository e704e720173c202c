/*
 * Shows a grid of report sections (problems, pallets, extra info) for one product entity and opens
 * the matching activity when a cell is tapped. onCreate reads the entity ids and names from the
 * launching intent, and onResume then calls applyLanguage, which asks the database which sections
 * have codes, builds the grid and sets the header. Each open method passes the same ids on to its
 * target activity only when the launching intent's matching boolean flag is true; otherwise it
 * shows a blocked toast. When only one section is available, that section is opened directly and
 * this screen finishes.
 */
package com.galdavik.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galdavik.adapter.ProductLandingAdapter;
import com.galdavik.database.DatabaseHelper;
import com.galdavik.enums.ReportSection;
import com.galdavik.enums.SendItemType;

import java.util.ArrayList;
import java.util.Map;

public class ProductLandingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Per-section counts from getFilledCheckOffItems for this parent, entity and type; rebuilt on
     * every applyLanguage and handed to the grid adapter.
     */
    private Map<ReportSection, Integer> counts;

    private String parentId;

    private String entityType;

    private String entityId;

    private String placeName;

    private String jobName;

    /**
     * Sections with at least one code in the database, always added in the order problems,
     * pallets, extra info; the single-option shortcut reads index 0.
     */
    private ArrayList<ReportSection> options;

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(android.widget.AdapterView<?> parent,
				android.view.View view, int position, long id) {
            // Each grid cell must carry its icon's drawable id as an Integer tag; a null tag fails
            // on unboxing, and an id matching no case is ignored.
            int type = (Integer) view.getTag();
            switch (type) {
                case R.drawable.problems:
                    openProblems();
                    break;
                case R.drawable.pallets:
                    openPallets();
                    break;
                case R.drawable.extrainfo:
                    openExtraInfo();
                    break;
            }
		}
	};

    private void openExtraInfo() {
        // A missing flag defaults to false, so the section stays blocked unless the launcher
        // explicitly allows it.
        if (getIntent().getBooleanExtra("SendExtraInfoCode", false)) {

            Intent i = new Intent(ProductLandingActivity.this, ExtraInfoActivity.class);
            i.putExtra("entityID", entityId);
            i.putExtra("entityParentID", parentId);
            // The type sent on is always PRODUCT, whatever ENTITY_TYPE this screen itself
            // received.
            i.putExtra("ENTITY_TYPE", SendItemType.PRODUCT.toString());
            i.putExtra("PlaceName", placeName);
            i.putExtra("job_name", jobName);
            i.putExtra("module_block_key", getIntent().getBooleanExtra("module_block_key", false));
            startActivity(i);
        } else {
            Toast.makeText(ProductLandingActivity.this,
                    getResources().getString(R.string.Blocked_Fun_Toast),
                    Toast.LENGTH_SHORT).show();
        }
    }


    private void openPallets() {
        if (getIntent().getBooleanExtra("SendTypeCode", false)) {
            Intent i = new Intent(ProductLandingActivity.this, PalletsActivity.class);
            i.putExtra("entityID", entityId);
            i.putExtra("entityParentID", parentId);
            i.putExtra("ENTITY_TYPE", SendItemType.PRODUCT.toString());
            i.putExtra("PlaceName", placeName);
            i.putExtra("job_name", jobName);
            // Only the pallets screen is given the retake string, copied unchanged from this
            // screen's intent.
            i.putExtra("RetakeStringExtra", getIntent().getStringExtra("RetakeStringExtra"));
            i.putExtra("module_block_key", getIntent().getBooleanExtra("module_block_key", false));
            startActivity(i);
        } else {
            Toast.makeText(ProductLandingActivity.this,
                    getResources().getString(R.string.Blocked_Fun_Toast),
                    Toast.LENGTH_SHORT).show();
        }
    }

    private void openProblems() {
        if (getIntent().getBooleanExtra("SendAnomalyCode", false)) {
            Intent i = new Intent(ProductLandingActivity.this, ProblemsActivity.class);
            i.putExtra("entityID", entityId);
            i.putExtra("entityParentID", parentId);
            i.putExtra("ENTITY_TYPE", SendItemType.PRODUCT.toString());
            i.putExtra("PlaceName", placeName);
            i.putExtra("job_name", jobName);
            i.putExtra("module_block_key", getIntent().getBooleanExtra("module_block_key", false));
            startActivity(i);
        } else {
            Toast.makeText(ProductLandingActivity.this,
                    getResources().getString(R.string.Blocked_Fun_Toast),
                    Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    protected void applyLanguage() {
        super.applyLanguage();

        DatabaseHelper db = DatabaseHelper.getInstance(this.getApplicationContext());
        // The list is rebuilt from scratch on each call, so a section whose code count drops to
        // zero disappears after a resume.
        options = new ArrayList<>();

        if (db.getAnomalyCount(SendItemType.PRODUCT) > 0) {
            options.add(ReportSection.PROBLEMS);
        }

        if (db.countPalletCodes(SendItemType.PRODUCT) > 0) {
            options.add(ReportSection.PALLETS);
        }

        if (db.countExtraInfoCodes(SendItemType.PRODUCT) > 0) {
            options.add(ReportSection.EXTRAINFO);
        }

        counts = DatabaseHelper.getInstance(getApplicationContext())
                .getFilledCheckOffItems(parentId, entityId, entityType);
        GridView productGrid = (GridView) findViewById(R.id.productGrid);
        productGrid.setAdapter(new ProductLandingAdapter(this, counts, options));

        // With a single option, open it directly instead of showing the grid
        if (productGrid.getCount() == 1) {
            // If the chosen section is blocked by its flag, the toast still shows and this screen
            // still finishes, leaving the user on the previous screen.
            if (options.get(0)==ReportSection.PROBLEMS) {
                openProblems();
                finish();
            } else if (options.get(0)==ReportSection.PALLETS) {
                openPallets();
                finish();
            } else if (options.get(0)==ReportSection.EXTRAINFO) {
                openExtraInfo();
                finish();
            }
        } else
            productGrid.setOnItemClickListener(itemClickListener);

        // The home and back controls are wired even when the screen is about to finish through the
        // single-option path.
        ImageView homeIcon = (ImageView) findViewById(R.id.ProductHomeicon);
        TextView title = (TextView) findViewById(R.id.productTitle);
        Button backButton = (Button) findViewById(R.id.backbtnProducts);


        homeIcon.setOnClickListener(this);
        backButton.setOnClickListener(this);
        String headerTitle;
        // The retake flag replaces the whole header, ignoring the place and job names.
        if (getIntent().getBooleanExtra("RetakeTitleFlag", false)) {
            headerTitle = this.getResources().getString(R.string.Retake_text);
        } else {
            // The local variable shadows the field. For placeName "Depot" and jobName "Night" the
            // header becomes "Depot, Night: " plus the Products text; with a null job name it is
            // "Depot: " plus that text.
            String jobName = (this.jobName == null) ? this.placeName : this.placeName + ", " + this.jobName;
            headerTitle = jobName + ": "+ this.getResources().getString(R.string.Products);
        }
        title.setText(headerTitle);
        // A TextView must be selected for marquee ellipsizing to scroll a long title.
        title.setSelected(true);
    }


    @Override
    public void onClick(View v) {
        // Dispatches on view id; only the home icon and the back button register this activity as
        // their listener.
        switch (v.getId()) {
            case R.id.ProductHomeicon:
                goHome();
                break;
            case R.id.backbtnProducts:
                finish();
                break;

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.productlandingactivity);

        // The fields are read once here and must be set before onResume calls applyLanguage, which
        // uses them for the counts query and the header.
        parentId = getIntent().getStringExtra("entityParentID");
        entityType = getIntent().getStringExtra("ENTITY_TYPE");
        entityId = getIntent().getStringExtra("entityID");
        placeName = getIntent().getStringExtra("PlaceName");
        jobName = getIntent().getStringExtra("job_name");

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilding here picks up database changes made in a child activity when the user comes
        // back to this screen.
        applyLanguage();
    }
}
