/*
 * Renders one question screen: a header with the product line title, the current question and
 * progress dots, then one tappable row per candidate filter. All query state lives in static
 * WAQuery fields shared by every screen. A tap appends the filter to selectedFilters and
 * recomputes possibleSolutions for Finishing or possibleProducts otherwise. It then shows an error
 * dialog if nothing matches, opens the results, or sets WAQuery.questionStep to the next step and
 * opens a new screen with that step's filters. The header reads WAQuery.questionStep, so the step
 * is set before the next screen is started.
 */
package com.ralrivio.walterabrasiveselector.UI.query;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.GradientDrawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrivio.walterabrasiveselector.R;
import com.ralrivio.walterabrasiveselector.model.WAFilter;
import com.ralrivio.walterabrasiveselector.model.WAQuery;
import com.ralrivio.walterabrasiveselector.service.datastore.WAStringDataManager;
import com.ralrivio.walterabrasiveselector.service.flow.FlowManager;

import java.util.ArrayList;

public class Query_ListAdapter extends ArrayAdapter<Query_ArrayItem> {
    /**
     * Each adapter keeps its own list and context, so an earlier question screen still shows and
     * starts from its own.
     */
    private ArrayList<Query_ArrayItem> items;
    private LayoutInflater inflater;
    /**
     * Must be an Activity: the navigation helpers below cast it to Activity.
     */
    private Context context;

    public Query_ListAdapter(Context context, ArrayList<Query_ArrayItem> items) {
        super(context, R.layout.tablecell_query_item, items);

        this.items = items;
        this.context = context;
        // Looked up once here and reused for every row this adapter builds.
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    // Using heterogeneous list
    @Override
    public int getItemViewType(int position) {
        // Header rows give 0 and item rows give 1, which keeps every type below getViewTypeCount.
        return items.get(position).type.getValue();
    }

    @Override
    public int getViewTypeCount() {
        // Matches the two EItemType constants; a new row kind would need both a new constant and a
        // higher count here.
        return 2; // Using heterogeneous listView
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Query_ArrayItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public final boolean hasStableIds() {
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Query_ArrayItem item = items.get(position);
        // Each branch below inflates a new row, so convertView is replaced rather than reused.
        View rowView = convertView;

        if (item.type == Query_ArrayItem.EItemType.Query_Header) {
            rowView = inflater.inflate(R.layout.tablecell_query_header, null);

            // Populate the Header cell
            setupHeaderView(rowView);

        } else if (item.type == Query_ArrayItem.EItemType.Query_Item) {
            // Item rows must carry a WAFilter in object, or this cast throws.
            final WAFilter filter = (WAFilter) item.object;

            rowView = inflater.inflate(R.layout.tablecell_query_item, null);

            TextView txtName = rowView.findViewById(R.id.tc_propertyselect_name);
            ImageView imgImage = rowView.findViewById(R.id.tc_propertyselect_image);

            // The filter name may contain HTML markup, so it is parsed rather than set as plain
            // text.
            txtName.setText(Html.fromHtml(filter.name));
            imgImage.setImageBitmap(filter.getImage());

            // Set the onClickListener.
            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Read before any state changes; it indexes the per-line step tables used in
                    // the last-step check.
                    int productLineIndex = WAQuery.productLine.getValue();

                    // Added before the recompute so the match list includes this choice;
                    // Query_Activity undoes a step by removing the last entry.
                    WAQuery.selectedFilters.add(filter);

                    // Get list of possible products/solutions based on selected filters.
                    if (WAQuery.productLine == WAQuery.EProductLine.Finishing) {
                        WAQuery.possibleSolutions = WAQuery.solutionsContainingFilters(WAQuery.selectedFilters);

                        // With no matching solution left, the query cannot continue, and the
                        // dialog's only button goes home.
                        if (WAQuery.possibleSolutions.size() == 0) {
                            returnHome();
                            return;
                        }
                    } else {
                        WAQuery.possibleProducts = WAQuery.productsContainingFilters(WAQuery.selectedFilters);

                        if (WAQuery.possibleProducts.size() == 0) {
                            returnHome();
                            return;
                        }
                    }

                    // At the line's last step, results open and questionStep is not advanced.
                    if (WAQuery.questionStep.getValue() == WAQuery.lastStepForProductLine[productLineIndex].getValue()) {
                        showResults();
                    } else if (WAQuery.questionStep == WAQuery.EQuestionStep.GrindingGeometry) {
                        // A geometry filter with children leads to the shape step limited to those
                        // children; one without children skips straight to the type step.
                        if (filter.childItemGUIDList.size() > 0) {
                            // Filter has children: next step is GrindingGeometryShape
                            WAQuery.EQuestionStep questionStep = WAQuery.EQuestionStep.GrindingGeometryShape;
                            WAQuery.questionStep = questionStep;

                            ArrayList<WAFilter> possibleFilters;
                            if (WAQuery.productLine == WAQuery.EProductLine.Finishing) {
                                possibleFilters = WAQuery.possibleSolutionFiltersForQuestionStep(WAQuery.possibleSolutions, questionStep);
                            } else {
                                possibleFilters = WAQuery.possibleProductFiltersForQuestionStep(WAQuery.possibleProducts, questionStep);
                            }

                            // Keep only the possible filters that are children of the selected filter.
                            ArrayList<WAFilter> finalPossibleFilters = new ArrayList<WAFilter>();
                            for (WAFilter possibleFilter : possibleFilters) {
                                // Children are matched by itemGUID, so a possible filter is kept
                                // only if its GUID is in the selected filter's child list.
                                if (filter.childItemGUIDList.contains(possibleFilter.itemGUID)) {
                                    finalPossibleFilters.add(possibleFilter);
                                }
                            }

                            checkFilterCountAndAddStep(finalPossibleFilters, questionStep);
                        } else {
                            // Skip Shape
                            // Next step for product line is GrindingGeometryType
                            WAQuery.EQuestionStep questionStep = WAQuery.EQuestionStep.GrindingGeometryType;
                            WAQuery.questionStep = questionStep;

                            ArrayList<WAFilter> possibleFilters;
                            if (WAQuery.productLine == WAQuery.EProductLine.Finishing) {
                                possibleFilters = WAQuery.possibleSolutionFiltersForQuestionStep(WAQuery.possibleSolutions, questionStep);
                            } else {
                                possibleFilters = WAQuery.possibleProductFiltersForQuestionStep(WAQuery.possibleProducts, questionStep);
                            }

                            checkFilterCountAndAddStep(possibleFilters, questionStep);
                        }
                    } else if (WAQuery.questionStep == WAQuery.EQuestionStep.FinishingStartingPoint
                            && !WAQuery.currentSelectionContainsFilter(WAQuery.stainlessSteelFilterID)) {
                        // Without this filter in the selection, the query ends here
                        showResults();
                    } else {
                        WAQuery.EQuestionStep questionStep;
                        // Shape and type are alternatives that both continue at GrindingTool; any
                        // other step moves to the step whose value is one higher, so value n leads
                        // to the typeMap entry for n + 1.
                        if (WAQuery.questionStep == WAQuery.EQuestionStep.GrindingGeometryShape || WAQuery.questionStep == WAQuery.EQuestionStep.GrindingGeometryType) {
                            // After the geometry shape/type, continue with the grinding tool step
                            questionStep = WAQuery.EQuestionStep.GrindingTool;
                        } else {
                            questionStep = WAQuery.EQuestionStep.typeMap.get(WAQuery.questionStep.getValue() + 1);
                        }

                        // Normal Stepping Behavior. Process step
                        WAQuery.questionStep = questionStep;

                        ArrayList<WAFilter> possibleFilters;
                        if (WAQuery.productLine == WAQuery.EProductLine.Finishing) {
                            possibleFilters = WAQuery.possibleSolutionFiltersForQuestionStep(WAQuery.possibleSolutions, questionStep);
                        } else {
                            possibleFilters = WAQuery.possibleProductFiltersForQuestionStep(WAQuery.possibleProducts, questionStep);
                        }

                        checkFilterCountAndAddStep(possibleFilters, questionStep);
                    }
                }
            });
        }
        return rowView;
    }

    /**
     * The step is recorded only when a new screen is actually pushed, which keeps
     * selectedQuestionSteps paired with selectedFilters for Query_Activity's back handling; with
     * no filters for the step the query ends in results instead.
     */
    private void checkFilterCountAndAddStep(ArrayList<WAFilter> possibleFilters, WAQuery.EQuestionStep questionStep) {
        if (possibleFilters.size() > 0) {
            WAQuery.selectedQuestionSteps.add(questionStep);
            FlowManager.startQueryStep((Activity) context, FlowManager.ETransitionType.Left, possibleFilters);
        } else {
            showResults();
        }
    }

    private void returnHome() {
        // Not cancelable, so the only way out is OK, which navigates home.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.errorsearch))
                .setMessage(context.getString(R.string.errorsearchmsg))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        FlowManager.startGoHome((Activity) context, null);
                    }
                })
                .setCancelable(false)
                .setIcon(android.R.drawable.ic_dialog_alert);
        alertDialog.show();
    }

    /**
     * Finishing shows recommended solutions, every other product line shows recommended products.
     */
    private void showResults() {
        if (WAQuery.productLine == WAQuery.EProductLine.Finishing) {
            FlowManager.startRecommendedSolutions((Activity) context, FlowManager.ETransitionType.Left);
        } else {
            FlowManager.startRecommendedProducts((Activity) context, FlowManager.ETransitionType.Left);
        }
    }

    public void setupHeaderView(View headerView) {
        // Setup Title Label
        TextView txtTitle = headerView.findViewById(R.id.tc_propertyselectheader_title);
        // Title and question come from the shared query state, so they reflect whatever step was
        // set before this screen was built.
        txtTitle.setText(WAStringDataManager.queryTitleForProductLine(WAQuery.productLine));

        TextView txtQuestion = headerView.findViewById(R.id.tc_propertyselectheader_question);
        txtQuestion.setText(WAStringDataManager.questionTitleForQuestionStep(WAQuery.questionStep));

        // One dot per step of the line, counted inclusively; for example, a first step of value 2
        // and a last of value 6 gives 6 - 2 + 1 = 5 dots.
        int visibleDotCount = WAQuery.lastStepForProductLine[WAQuery.productLine.getValue()].getValue() - WAQuery.firstStepForProductLine[WAQuery.productLine.getValue()].getValue() + 1;

        // For Finishing, hide the last dot unless the selection contains this filter
        if (WAQuery.productLine == WAQuery.EProductLine.Finishing && !WAQuery.currentSelectionContainsFilter(WAQuery.stainlessSteelFilterID))
            --visibleDotCount;

        int dotIndex;
        // Shape and type share one position in the progress, so both light the same three dots.
        if (WAQuery.questionStep == WAQuery.EQuestionStep.GrindingGeometryShape || WAQuery.questionStep == WAQuery.EQuestionStep.GrindingGeometryType) {
            dotIndex = 3;
        } else {
            // Position counted from the line's first step; for example, a step value two above the
            // first step gives dot 3.
            dotIndex = WAQuery.questionStep.getValue() - WAQuery.firstStepForProductLine[WAQuery.productLine.getValue()].getValue() + 1;
        }

        // Setup Progress Dots
        setupProgressDots(dotIndex, visibleDotCount, headerView);
    }

    public void setupProgressDots(Integer highlightedDots, Integer visibleDots, View headerView) {
        // The layout holds seven dots named a_progress_dot1 to a_progress_dot7, looked up by name,
        // so counts above 7 have no extra dot to show.
        for (int viewIndex = 1; viewIndex <= 7; viewIndex++) {
            String identifierName = "a_progress_dot" + viewIndex;
            ImageView imgView = headerView.findViewById(context.getResources().getIdentifier(identifierName, "id", context.getPackageName()));
            // mutate() gives this dot its own drawable state, so recoloring it does not change
            // other views that share the same drawable.
            GradientDrawable globe = (GradientDrawable)imgView.getDrawable().mutate();

            // For example, 3 highlighted and 5 visible gives dots 1 to 3 in primary, 4 and 5 in
            // grey, and 6 and 7 hidden.
            if (viewIndex > highlightedDots) {
                globe.setColor(context.getResources().getColor(R.color.grey));
            } else {
                globe.setColor(context.getResources().getColor(R.color.primary));
            }

            if (viewIndex > visibleDots) {
                // Dots are only hidden here, never made visible again; this relies on each header
                // being freshly inflated.
                imgView.setVisibility(View.GONE);
            }
        }
    }
}
