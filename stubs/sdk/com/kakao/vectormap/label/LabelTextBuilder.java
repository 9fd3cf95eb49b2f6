package com.kakao.vectormap.label;

/** Stand-in for the Kakao vector map SDK (not served here): a label's lines of text. */
public class LabelTextBuilder
{
	String[] aTexts = new String[0];

	public LabelTextBuilder setTexts(String... texts)
	{
		aTexts = texts;
		return this;
	}
}
