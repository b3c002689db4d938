/*
 * Plain holder filled by DatabaseHelper.getResearchFromKeyAndJSON; code in this package reads its
 * fields directly.
 */
package com.zaldevik.common.android;

/**
 * A research project the account is enrolled in, as research_projects/projects_i_am_enrolled_in
 * lists it: its numeric key, display name and whether the user opted out of it.
 */
public class Research {
	int id;
	String display_name;
	boolean opt_out;
}
