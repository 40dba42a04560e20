package com.cytevia.music.fragment;

/**
 * Adds nothing; it keeps BaseFragment's theme and navigation handling unchanged.
 */
public class SearchFragment extends BaseFragment {
}
