package com.SolriRel.roster.fragments;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.SolriRel.roster.R;

import org.holoeverywhere.LayoutInflater;

/**
 * The find and meet screen of the overflow grid: its layout.
 */
public class FindAndMeetFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.find_meet_fragment, container, false);
	}
}
