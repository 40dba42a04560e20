/*
 * Declares SearchFragment as a subclass of the imported BaseFragment with no members of its own,
 * so all its behaviour is inherited.
 */
package com.cytevia.music.fragment;

import com.cytevia.greenmusic.fragment.BaseFragment;

public class SearchFragment extends BaseFragment {
}
