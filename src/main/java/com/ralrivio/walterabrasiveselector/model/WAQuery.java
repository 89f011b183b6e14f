/*
 * Holds the state of one guided product query in static fields and narrows the stored products and
 * solutions as question steps are answered. initializeQueryWithProductLine must run first: it sets
 * the product line, the first question step and the full product and solution lists that the other
 * methods rely on. A filter ID from the data is mapped to a question step through
 * questionStepForFilterWithID, keyed by the product line's action ID. The narrowing methods test
 * each packaging's or solution's filter ID list against filter GUIDs, and several of them read the
 * shared selectedFilters list, so their results change whenever that list does.
 */
package com.ralrivio.walterabrasiveselector.model;

import com.ralrivio.walterabrasiveselector.application.WASession;
import com.ralrivio.walterabrasiveselector.service.amlog.AMLog;
import com.ralrivio.walterabrasiveselector.service.storage.WADataManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class WAQuery {
    /**
     * Set by initializeQueryWithProductLine; possibleProductFiltersForQuestionStep and
     * possibleSolutionFiltersForQuestionStep call getValue on it, so they throw
     * NullPointerException if a query has not been initialized.
     */
    public static EProductLine productLine;
    public static EQuestionStep questionStep; // What the current step is in the current query

    /* First and last question step of each product line, indexed by EProductLine value */
    public static final EQuestionStep[] firstStepForProductLine = {
            EQuestionStep.CuttingMaterial,
            EQuestionStep.GrindingMaterial,
            EQuestionStep.BlendingMaterial,
            EQuestionStep.SandingTool,
            EQuestionStep.FinishingMaterial
    };
    /**
     * Indexed the same way as firstStepForProductLine, by EProductLine.getValue(); e.g. Grinding
     * has value 1, so its steps run from GrindingMaterial to GrindingRemovalRate. Entries must
     * stay in EProductLine value order.
     */
    public static final EQuestionStep[] lastStepForProductLine = {
            EQuestionStep.CuttingTypeOfCut,
            EQuestionStep.GrindingRemovalRate,
            EQuestionStep.BlendingDesiredFinish,
            EQuestionStep.SandingDesiredFinish,
            EQuestionStep.FinishingGeometry
    };


    /**
     * Each action ID identifies one product line: EProductLine.typeMap maps these five to their
     * constants, and questionStepForFilterWithID uses them to choose which filter table applies.
     */
    public static final String cuttingActionID = "FC82683BAB71E656E043C0A8011FE656";
    public static final String grindingActionID = "FC2177416194CD2CE043C0A8011FCD2C";
    public static final String blendingActionID = "FC831CE581A022B6E043C0A8011F22B6";
    public static final String sandingActionID = "FC831CE581AA22B6E043C0A8011F22B6";
    public static final String finishingActionID = "FC832BA2DC71CB18E043C0A8011FCB18";
    /**
     * The part before the underscore is the same filter ID that questionStepForFilterWithID maps
     * to the material step of the cutting, grinding, blending and finishing lines.
     */
    public static final String stainlessSteelFilterID = "FBFB0E5680FC4D78E043C0A8011F4D78_FC3114CDB4BF5B56E043C0A8011F5B56";
    /**
     * Read by possibleProductFiltersForQuestionStep, currentSelectionContainsFilter and
     * validPackagings; initializeQueryWithProductLine replaces it with a new empty list.
     */
    public static ArrayList<WAFilter> selectedFilters = new ArrayList<>(); // All selected filters go in here
    /**
     * initializeQueryWithProductLine appends the first step of the chosen line here.
     */
    public static ArrayList<EQuestionStep> selectedQuestionSteps = new ArrayList<>(); // All question steps added to the query go here
    /**
     * Holds every stored product right after initialization.
     */
    public static ArrayList<WAProduct> possibleProducts; // Subset of products that get narrowed as question steps are filtered
    public static ArrayList<WASolution> possibleSolutions;
    public static Boolean fromResultsSection; // Set when returning from the results section

    /**
     * Maps a filter ID to the question step it answers, and the answer depends on the action ID:
     * the ID that gives CuttingMaterial under the cutting action gives GrindingMaterial under the
     * grinding action. Returns null for an unknown action ID or for a filter ID not listed under
     * that action.
     */
    public static EQuestionStep questionStepForFilterWithID(String sFilterID, String sActionID)
    {
        // Spaces are removed before matching, so an ID that arrives padded or split by spaces
        // still hits its case; a null sFilterID or sActionID throws NullPointerException.
        sFilterID = sFilterID.replace(" ",""); // Strip spaces from the filter id
        if (sActionID.equals(cuttingActionID)) {
            switch (sFilterID) {
                case "19FABB9D15AB5441E053E80BA8C0A6E7":
                    return EQuestionStep.CuttingTypeOfCut;
                case "FC823E1B63CDBA10E043C0A8011FBA10":
                    return EQuestionStep.CuttingTool;
                case "FC823E1B63D1BA10E043C0A8011FBA10":
                    return EQuestionStep.CuttingType;
                case "FBFB0E5680FC4D78E043C0A8011F4D78":
                    return EQuestionStep.CuttingMaterial;
                default:
                    break;
            }
        } else if (sActionID.equals(grindingActionID)) {
            switch (sFilterID) {
                case "1A4EF30424675D2AE053E80BA8C0ECCC":
                    return EQuestionStep.GrindingRemovalRate;
                case "1A4EF304246B5D2AE053E80BA8C0ECCC":
                    return EQuestionStep.GrindingGeometry;
                case "FC823E1B63CDBA10E043C0A8011FBA10":
                    return EQuestionStep.GrindingTool;
                case "FBFB0E5680FC4D78E043C0A8011F4D78":
                    return EQuestionStep.GrindingMaterial;
                case "FCD1EF78F14EC98AE043C0A8011FC98A":
                    return EQuestionStep.GrindingGeometryShape;
                case "FC823E1B63D1BA10E043C0A8011FBA10":
                    return EQuestionStep.GrindingGeometryType;
                default:
                    break;
            }
        } else if (sActionID.equals(blendingActionID)) {
            switch(sFilterID) {
                case "1AD7374CEE741E4DE053E80BA8C0367B":
                    return EQuestionStep.BlendingDesiredFinish;
                case "FBFB0E5680FC4D78E043C0A8011F4D78":
                    return EQuestionStep.BlendingMaterial;
                case "1AD7374CEE701E4DE053E80BA8C0367B":
                    return EQuestionStep.BlendingSurfaceType;
                default:
                    break;
            }
        } else if (sActionID.equals(sandingActionID)) {
            switch(sFilterID) {
                case "FC823E1B63CDBA10E043C0A8011FBA10":
                    return EQuestionStep.SandingTool;
                case "1AD7374CEE741E4DE053E80BA8C0367B":
                    return EQuestionStep.SandingDesiredFinish;
                case "1AD7374CEE781E4DE053E80BA8C0367B":
                    return EQuestionStep.SandingType;
                default:
                    break;
            }
        } else if (sActionID.equals(finishingActionID)) {
            switch(sFilterID) {
                case "FBFB0E5680FC4D78E043C0A8011F4D78":
                    return EQuestionStep.FinishingMaterial;
                case "1AD7374CEE741E4DE053E80BA8C0367B":
                    return EQuestionStep.FinishingDesiredFinish;
                case "2536B599E7504D17E053E80BA8C06E92":
                    return EQuestionStep.FinishingStartingPoint;
                case "1AD7374CEE701E4DE053E80BA8C0367B":
                    return EQuestionStep.FinishingGeometry;
                default:
                    break;
            }
        }
        // Reached when the action ID is none of the five or the filter ID fell to its switch's
        // default, so callers must handle null.
        return null;
    }

    /**
     * True only for GrindingGeometry, not for GrindingGeometrySub, GrindingGeometryShape or
     * GrindingGeometryType.
     */
    public static Boolean atGrindingGeometryStep(EQuestionStep eq)
    {
        return eq == EQuestionStep.GrindingGeometry;
    }

    /**
     * Starts a new query for a product line. The first step is looked up by the line's value, e.g.
     * Sanding (3) starts at SandingTool. The product and solution lists are reloaded from storage,
     * so narrowing from any earlier query is discarded.
     */
    public static void initializeQueryWithProductLine(EProductLine pl) {
        WAQuery.productLine = pl;
        WAQuery.questionStep = firstStepForProductLine[pl.getValue()];
        WAQuery.selectedFilters = new ArrayList<>();
        // Appended to rather than replaced, so any steps already in the list remain.
        WAQuery.selectedQuestionSteps.add(questionStep);
        WAQuery.possibleProducts = WADataManager.restoreProducts();
        WAQuery.possibleSolutions = WADataManager.restoreSolutions();
        WAQuery.fromResultsSection = false;
        AMLog.info("Initalizing Query", "nProducts Total : " + possibleProducts.size() + " nSolutions Total : " + possibleSolutions.size());
    }

    /**
     * Returns the stored products of the current line that have at least one packaging carrying
     * every given filter ID. All the filters must match on the same packaging, not be spread over
     * several. With an empty list, every product that has at least one packaging qualifies, while
     * a product with no packagings never does.
     */
    public static ArrayList<WAProduct> productsContainingFilters(ArrayList<WAFilter> filters)
    {
        ArrayList<WAProduct> productsForType = WADataManager.restoreProductsOfType(productLine), validProducts = new ArrayList<>();
        for (WAProduct p : productsForType) {
            Boolean valid = false;
            for (WAProductPackaging pk : p.packagings) {
                Boolean valid2 = true;
                for (WAFilter f : filters) {
                    // The first missing filter rules out this packaging, and the next packaging is
                    // tried.
                    if (!pk.filterIds.contains(f.itemGUID)) { valid2 = false; break; }
                }
                // One matching packaging is enough to keep the product.
                if (valid2) { valid = true; break; }
            }
            if (valid) validProducts.add(p);
        }
        return validProducts;
    }

    /**
     * Unlike productsContainingFilters, this scans all stored solutions regardless of product
     * line. It keeps each solution whose filtering ID list holds every given filter, so an empty
     * filters list keeps them all.
     */
    public static ArrayList<WASolution> solutionsContainingFilters(ArrayList<WAFilter> filters)
    {
        ArrayList<WASolution> solutions = WADataManager.restoreSolutions(), validSolutions = new ArrayList<>();
        for (WASolution s : solutions) {
            Boolean allFiltersPresent = true;
            for (WAFilter f : filters) {
                if (!s.filteringArrayIDs.contains(f.itemGUID))
                {
                    allFiltersPresent = false;
                    break;
                }
            }
            if (allFiltersPresent) validSolutions.add(s);
        }
        return validSolutions;
    }

    /**
     * Lists the filters of qStep that are still worth offering: a filter is kept if some packaging
     * of the given products carries all currently selected filters plus that filter. At the
     * product line's first step every filter of the step is returned. The result follows the order
     * of the step's filter list.
     */
    public static ArrayList<WAFilter> possibleProductFiltersForQuestionStep(ArrayList<WAProduct> productsNarrowedTillEnd, EQuestionStep qStep)
    {
        ArrayList<WAFilter> possibleFilters = new ArrayList<>(); // This is what gets returned
        ArrayList<WAFilter> filters = WASession.allFilters.get(qStep); // All filters of this question step

        if (firstStepForProductLine[productLine.getValue()] == qStep) { // Showing all filters for the first step of any product line
            // The list obtained from WASession.allFilters is returned as is, with no copy made
            // here.
            possibleFilters = filters;
        } else { // Now comparing all filter ids for given question step against other products
            for (WAFilter f : filters) {
                Boolean found = false;
                for (WAProduct p : productsNarrowedTillEnd) {
                    for (WAProductPackaging pk : p.packagings) {
                        Boolean foundIdForAll = true;
                        for (WAFilter f2 : selectedFilters) {
                            if (!pk.filterIds.contains(f2.itemGUID)) { foundIdForAll = false; break; }
                        }
                        // The candidate is checked only on packagings that already match every
                        // selected filter. For example, if the chosen material appears only on
                        // packaging A and a candidate tool only on packaging B, that tool is not
                        // offered.
                        if (foundIdForAll) { // Now just check the actual one that we're narrowing for, not selected filters ones
                            if (pk.filterIds.contains(f.itemGUID)) { found = true; break; }
                        }
                    }
                }
                if (found) possibleFilters.add(f); // Found what we were looking for in at least one product
            }
        }
        return possibleFilters;
    }

    /**
     * Solution counterpart of possibleProductFiltersForQuestionStep: a filter of qStep is kept if
     * any given solution's filtering IDs include it. selectedFilters is not consulted here, so the
     * result reflects only whatever narrowing the passed list already has. The first step returns
     * every filter of the step.
     */
    public static ArrayList<WAFilter> possibleSolutionFiltersForQuestionStep(ArrayList<WASolution> solutionsNarrowedTillEnd, EQuestionStep qStep)
    {
        ArrayList<WAFilter> possibleFilters = new ArrayList<>(); // This is what gets returned
        ArrayList<WAFilter> filters = WASession.allFilters.get(qStep); // All filters of this question step

        if (firstStepForProductLine[productLine.getValue()] == qStep) { // Showing all filters for the first step of any product line
            possibleFilters = filters;
        } else { // Now comparing all filter ids for given question step against the solutions
            for (WAFilter f : filters) {
                Boolean found = false;
                for (WASolution s : solutionsNarrowedTillEnd) {
                    if (s.filteringArrayIDs.contains(f.itemGUID)) { found = true; break; }
                }
                if (found) possibleFilters.add(f); // Found what we were looking for in at least one solution
            }
        }
        return possibleFilters;
    }

    /**
     * Scans selectedFilters in order and returns true on the first filter whose itemGUID equals
     * the argument.
     */
    public static Boolean currentSelectionContainsFilter(String sFilterGUID)
    {
        for (WAFilter f : selectedFilters) {
            if (f.itemGUID.equals(sFilterGUID)) {
                return true;
            }
        }
        return false;
    }


    /**
     * Keeps, in their original order, the packagings that carry every filter in selectedFilters,
     * so with no selection every packaging is kept. It uses the same all-filters rule as
     * productsContainingFilters, but tests against the shared selection instead of a passed list.
     */
    public static ArrayList<WAProductPackaging> validPackagings(ArrayList<WAProductPackaging> packagings)
    {
        ArrayList<WAProductPackaging> validOnes = new ArrayList<>();
        for(WAProductPackaging packaging : packagings) // This goes through all the packagings a product has for checking if they hit all the filters
        {
            Boolean valid = true;

            for(WAFilter filter : selectedFilters) {

                if(!packaging.filterIds.contains(filter.itemGUID))
                {
                    valid = false;
                    break;
                }
            }
            if(valid)
            {
                validOnes.add(packaging);
            }
        }
        return validOnes;
    }


    /**
     * Keeps only the IDs for which WADataManager.productWithID finds a product, and preserves
     * their order and any duplicates.
     */
    public static ArrayList<String> validRelated(ArrayList<String> relateds)
    {
        ArrayList<String> validOnes = new ArrayList<>();
        for(String s : relateds)
        {
            WAProduct p = WADataManager.productWithID(s);
            if (p != null) validOnes.add(s);
        }
        return validOnes;
    }


    /**
     * Values double as indexes into firstStepForProductLine and lastStepForProductLine, so they
     * must stay 0 through 4 in this order.
     */
    public enum EProductLine {
        Cutting(0),
        Grinding(1),
        Blending(2),
        Sanding(3),
        Finishing(4);

        /**
         * Maps an action ID to its product line, and get returns null for an unknown ID. The
         * double-brace initializer creates an anonymous HashMap subclass, which is then wrapped
         * read-only.
         */
        public static final Map<String, EProductLine> typeMap = Collections.unmodifiableMap(new HashMap<String, EProductLine>() {{
            put(cuttingActionID, Cutting);
            put(grindingActionID, Grinding);
            put(blendingActionID, Blending);
            put(sandingActionID, Sanding);
            put(finishingActionID, Finishing);
        }});

        private int value;
        EProductLine(int value) {
            this.value = value;
        }
        public int getValue() {
            return value;
        }
    }


    /**
     * Values run 0 to 20 in declaration order, and nItems (21) equals the count of the other
     * constants. GrindingGeometrySub is never returned by questionStepForFilterWithID.
     */
    public enum EQuestionStep {
        CuttingMaterial(0),
        CuttingTool(1),
        CuttingType(2),
        CuttingTypeOfCut(3),
        GrindingMaterial(4),
        GrindingGeometry(5),
        GrindingGeometrySub(6), // the second question under GrindingGeometry
        GrindingTool(7),
        GrindingRemovalRate(8),
        GrindingGeometryShape(9),
        GrindingGeometryType(10),
        BlendingMaterial(11),
        BlendingSurfaceType(12),
        BlendingDesiredFinish(13),
        SandingTool(14),
        SandingType(15),
        SandingDesiredFinish(16),
        FinishingMaterial(17),
        FinishingDesiredFinish(18),
        FinishingStartingPoint(19),
        FinishingGeometry(20),
        nItems(21);

        /**
         * Reverse lookup from a value to its step. nItems is not included, so get(21) returns
         * null, as does any value outside 0 to 20.
         */
        public static final Map<Integer, EQuestionStep> typeMap = Collections.unmodifiableMap(new HashMap<Integer, EQuestionStep>() {{
            put(0, CuttingMaterial);
            put(1, CuttingTool);
            put(2, CuttingType);
            put(3, CuttingTypeOfCut);
            put(4, GrindingMaterial);
            put(5, GrindingGeometry);
            put(6, GrindingGeometrySub);
            put(7, GrindingTool);
            put(8, GrindingRemovalRate);
            put(9, GrindingGeometryShape);
            put(10, GrindingGeometryType);
            put(11, BlendingMaterial);
            put(12, BlendingSurfaceType);
            put(13, BlendingDesiredFinish);
            put(14, SandingTool);
            put(15, SandingType);
            put(16, SandingDesiredFinish);
            put(17, FinishingMaterial);
            put(18, FinishingDesiredFinish);
            put(19, FinishingStartingPoint);
            put(20, FinishingGeometry);
        }});

        private int value;
        EQuestionStep(int value) {
            this.value = value;
        }
        public int getValue() {
            return value;
        }
    }
}
