package com.kakao.vectormap.label;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the Kakao vector map SDK (not served here): the labels on the map. */
public class LabelLayer
{
	private final List<Label> _alLabels = new ArrayList<>();

	public Label addLabel(LabelOptions options)
	{
		Label l = new Label(options);
		_alLabels.add(l);
		return l;
	}

	public void remove(Label label)
	{
		_alLabels.remove(label);
	}

	public void removeAll()
	{
		_alLabels.clear();
	}

	public List<Label> getAllLabels()
	{
		return new ArrayList<>(_alLabels);
	}
}
