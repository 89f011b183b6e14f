/*
 * Maps product-line and question-step enum values to localized text, read from app resources
 * through one static Context. The short labels from the first pair of methods make up the "label :
 * value" lines of the saved-product summary that FlowManager mails. The title methods give the
 * heading and question text for each query step. Any value without a case yields an empty string.
 * The context field must be set before any method runs, because every branch calls getString on
 * it.
 */
package com.ralrivio.walterabrasiveselector.service.datastore;

import android.content.Context;

import com.ralrivio.walterabrasiveselector.R;
import com.ralrivio.walterabrasiveselector.model.WAQuery.EProductLine;
import com.ralrivio.walterabrasiveselector.model.WAQuery.EQuestionStep;

public class WAStringDataManager 
{
	/**
	 * Shared by all four methods and never set here. Until it is assigned, any matched case throws
	 * NullPointerException.
	 */
	public static Context context;
	
	//==============================
	// Product Line Methods
	//==============================
	
	public static String stringForProductLine(EProductLine eLine)
	{
		// The comparisons use ==, so a null line never dereferences anything and simply falls
		// through to the empty string.
		if (eLine == EProductLine.Blending)
		{
			return context.getString(R.string.psave_blending);
		}
		else if (eLine == EProductLine.Grinding)
		{
			return context.getString(R.string.psave_grinding);
		}
		else if (eLine == EProductLine.Finishing)
		{
			return context.getString(R.string.psave_finishing);
		}		
		else if (eLine == EProductLine.Sanding)
		{
			return context.getString(R.string.psave_sanding);
		}
		else if (eLine == EProductLine.Cutting)
		{
			return context.getString(R.string.psave_cutting);
		}
		else
		{
			return "";
		}
	}
	
	/**
	 * Labels are not unique per step: for example CuttingMaterial, GrindingMaterial,
	 * BlendingMaterial and FinishingMaterial all give psave_material. A label therefore cannot be
	 * mapped back to a step. A null step returns "".
	 */
	public static String stringForQuestionStep(EQuestionStep eStep)
	{
		if (eStep == EQuestionStep.CuttingMaterial)
		{
			return context.getString(R.string.psave_material);
		}
		else if (eStep == EQuestionStep.CuttingTool)
		{
			return context.getString(R.string.psave_tool);
		}
		else if (eStep == EQuestionStep.CuttingType)
		{
			return context.getString(R.string.psave_type);
		}
		else if (eStep == EQuestionStep.CuttingTypeOfCut)
		{
			return context.getString(R.string.psave_typeofcut);
		}
		else if (eStep == EQuestionStep.GrindingMaterial)
		{
			return context.getString(R.string.psave_material);
		}
		else if (eStep == EQuestionStep.GrindingGeometry)
		{
			return context.getString(R.string.psave_geometry);
		}
		else if (eStep == EQuestionStep.GrindingTool)
		{
			return context.getString(R.string.psave_tool);
		}
		else if (eStep == EQuestionStep.GrindingRemovalRate)
		{
			return context.getString(R.string.psave_removalrate);
		}
		else if (eStep == EQuestionStep.GrindingGeometryShape)
		{
			return context.getString(R.string.psave_geometry);
		}
		else if (eStep == EQuestionStep.GrindingGeometryType)
		{
			return context.getString(R.string.psave_type);
		}
		else if (eStep == EQuestionStep.BlendingMaterial)
		{
			return context.getString(R.string.psave_material);
		}
		else if (eStep == EQuestionStep.BlendingSurfaceType)
		{
			return context.getString(R.string.psave_surfacetype);
		}
		else if (eStep == EQuestionStep.BlendingDesiredFinish)
		{
			return context.getString(R.string.psave_desiredfinish);
		}
		else if (eStep == EQuestionStep.SandingTool)
		{
			return context.getString(R.string.psave_tool);
		}
		else if (eStep == EQuestionStep.SandingType)
		{
			return context.getString(R.string.psave_type);
		}
		else if (eStep == EQuestionStep.SandingDesiredFinish)
		{
			return context.getString(R.string.psave_desiredfinish);
		}
		else if (eStep == EQuestionStep.FinishingMaterial)
		{
			return context.getString(R.string.psave_material);
		}
		else if (eStep == EQuestionStep.FinishingDesiredFinish)
		{
			return context.getString(R.string.psave_desiredfinish);
		}
		else if (eStep == EQuestionStep.FinishingStartingPoint)
		{
			return context.getString(R.string.psave_startingpoint);
		}
		else if (eStep == EQuestionStep.FinishingGeometry)
		{
			return context.getString(R.string.psave_geometry);
		}
		else
		{
			return "";
		}
	}
	
	//==============================
	// Query Title Methods
	//==============================
	
	public static String queryTitleForProductLine(EProductLine eLine) {
		// Starts empty so that a line with no matching case returns "" instead of null.
		String retString = "";

		// Unlike the if-chains above, a switch on a null enum throws NullPointerException, so
		// callers must pass a non-null line.
		switch (eLine) {
			case Cutting:
				retString = context.getString(R.string.cutting_query_title);
				break;
			case Grinding:
				retString = context.getString(R.string.grinding_query_title);
				break;
			case Blending:
				retString = context.getString(R.string.blending_query_title);
				break;
			case Sanding:
				retString = context.getString(R.string.sanding_query_title);
				break;
			case Finishing:
				retString = context.getString(R.string.finishing_query_title);
				break;

			default:
				break;
		}

		return retString;
	}
	
	/**
	 * Gives the full question text for a step, which is finer-grained than the labels. For
	 * example, CuttingType and SandingType get different question strings even though both map to
	 * psave_type above. A null step throws here, as in the switch above.
	 */
	public static String questionTitleForQuestionStep(EQuestionStep eStep) 
	{
		String retString = "";
		
		switch(eStep) 
		{
			case CuttingMaterial:
				retString = context.getString(R.string.material_question);
				break;
			case CuttingTool:
				retString = context.getString(R.string.tool_question);
				break;
			case CuttingType:
				retString = context.getString(R.string.wheeltype_question);
				break;
			case CuttingTypeOfCut:
				retString = context.getString(R.string.typecut_question);
				break;
			case GrindingMaterial:
				retString = context.getString(R.string.material_question);
				break;
			case GrindingGeometry:
				retString = context.getString(R.string.geometry_question);
				break;
			case GrindingRemovalRate:
				retString = context.getString(R.string.removalrate_question);
				break;
			case GrindingTool:
				retString = context.getString(R.string.tool_question);
				break;
			case GrindingGeometryShape:
				retString = context.getString(R.string.geometry_shape_question);
				break;
			case GrindingGeometryType:
				retString = context.getString(R.string.abrasiveype_question);
				break;
			case BlendingMaterial:
				retString = context.getString(R.string.material_question);
				break;
			case BlendingSurfaceType:
				retString = context.getString(R.string.surfacetype_question);
				break;
			case BlendingDesiredFinish:
				retString = context.getString(R.string.desiredfinish_question);
				break;
			case SandingTool:
				retString = context.getString(R.string.tool_question);
				break;
			case SandingType:
				retString = context.getString(R.string.sandingtype_question);
				break;
			case SandingDesiredFinish:
				retString = context.getString(R.string.desiredfinish_question);
				break;
			case FinishingMaterial:
				retString = context.getString(R.string.material_question);
				break;
			case FinishingDesiredFinish:
				retString = context.getString(R.string.desiredfinish_question);
				break;
			case FinishingStartingPoint:
				retString = context.getString(R.string.startingpoint_question);
				break;
			case FinishingGeometry:
				retString = context.getString(R.string.finishing_geometry_question);
				break;
			default:
				break;
		}
		
		return retString;
	}
	
}
