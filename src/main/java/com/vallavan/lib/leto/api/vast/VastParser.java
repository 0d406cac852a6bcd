/*
 * Turns a VAST XML string into a Vast tree in one pull-parser pass. parse routes each start tag by
 * case-insensitive name to handleTag, which creates the matching object and hangs it under the
 * most recently opened Ad, Creative or Linear, found through the currentAd to currentLinear
 * lookups and the static indexes. Elements that carry text are read at once with nextText. Any
 * exception, such as a child met before the element it attaches to, makes parse return null rather
 * than a partial tree.
 */
package com.vallavan.lib.leto.api.vast;

import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Pull parser that builds a Vast tree, tracking the element currently open through static indexes.
 * Because the state is static, parse is synchronized so calls running at the same time take turns.
 */
public class VastParser {
	
	/**
	 * Positions, in their parent lists, of the newest Ad, of the newest Creative in that Ad and of
	 * the newest Linear in that Creative; -1 means none has been opened yet.
	 */
	private static int creativeIndex;
	private static int adIndex;
	private static int linearIndex;

	public static synchronized Vast parse(String xmlStr){
		Vast vast = new Vast();
		try {

			// Reset on each call so a previous document's positions never carry over.
			VastParser.creativeIndex = -1;
			VastParser.adIndex = -1;
			VastParser.linearIndex = -1;
			ByteArrayInputStream myInput = new ByteArrayInputStream(xmlStr.getBytes("utf-8"));
			XmlPullParser xmlPullParser = Xml.newPullParser();
			xmlPullParser.setInput(myInput, "utf-8");
			// Only start tags do work; end tags are ignored, so an index stays on the last element
			// of its kind until a sibling or a new parent moves it.
			for (int eventType = xmlPullParser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = xmlPullParser.next()) {
				switch (eventType) {
					case XmlPullParser.START_TAG:
						handleTag(xmlPullParser, vast, xmlPullParser.getName());
						break;
					case XmlPullParser.TEXT:
						break;
					default:
						break;
				}
			}
		} catch (Throwable e) {
			// A document that cannot be read whole answers null, so the caller knows it has no ad.
			return null;
		}

		return vast;
	}

	private static void handleTag(XmlPullParser xmlPullParser, Vast vast,
			String name) throws XmlPullParserException, IOException {
		if(tagMatches(name, "vast")) {
			vast.setVersion(xmlPullParser.getAttributeValue(null, "version"));
		}else if(tagMatches(name, "ad")) {

			// A new Ad restarts creative numbering, so its first Creative gets index 0.
			VastParser.adIndex++;
			VastParser.creativeIndex = -1;
			Ad ad = new Ad();
			ad.setId(xmlPullParser.getAttributeValue(null, "id"));
			ad.setSequence(xmlPullParser.getAttributeValue(null, "sequence"));
			vast.ads.add(ad);
		}else if(tagMatches(name, "AdTitle")) {

			InLine inLine = VastParser.currentInLine(vast);
			// nextText reads the element's text and moves past its end tag.
			inLine.setAdTitle(xmlPullParser.nextText());
		}else if(tagMatches(name, "InLine")) {

			Ad ad = VastParser.currentAd(vast);
			ad.setInLine(new InLine());
		}else if(tagMatches(name, "Impression")) {

			InLine inLine = VastParser.currentInLine(vast);
			inLine.impressions.add(xmlPullParser.nextText());
		}else if(tagMatches(name, "Creatives")) {

			InLine inLine = VastParser.currentInLine(vast);
			inLine.setCreatives(new Creatives());
		}else if(tagMatches(name, "Creative")) {

			// Example: at an Ad's second Creative, creativeIndex goes from 0 to 1 and linearIndex
			// drops to -1, so the next Linear becomes index 0 of this Creative.
			VastParser.creativeIndex++;
			VastParser.linearIndex = -1;
			Creatives creatives = VastParser.currentCreatives(vast);
			Creative creative = new Creative();
			creative.setId(xmlPullParser.getAttributeValue(null, "id"));
			creative.setSequence(xmlPullParser.getAttributeValue(null, "sequence"));
			creatives.getCreatives().add(creative);
		}else if(tagMatches(name, "Linear")) {

			VastParser.linearIndex++;
			Creative creative = VastParser.currentCreative(vast);
			Linear linear = new Linear();
			creative.linears.add(linear);
		}else if(tagMatches(name, "Duration")) {

			Linear linear = VastParser.currentLinear(vast);
			linear.setDuration(xmlPullParser.nextText());
		}else if(tagMatches(name, "TrackingEvents") && VastParser.linearIndex >= 0) {

			// Only a Linear's tracking is kept: a non-linear or companion creative's is skipped.
			Linear linear = VastParser.currentLinear(vast);
			linear.setTrackingEvents(new TrackingEvents());
		}else if(tagMatches(name, "Tracking") && VastParser.linearIndex >= 0) {

			Linear linear = VastParser.currentLinear(vast);
			Tracking tracking = new Tracking();
			tracking.setEvent(xmlPullParser.getAttributeValue(null, "event"));
			tracking.setOffset(xmlPullParser.getAttributeValue(null, "offset"));
			tracking.setValue(xmlPullParser.nextText());
			// Needs an earlier TrackingEvents in the same Linear. Without it, getTrackingEvents()
			// returns null, and the exception fails the parse.
			linear.getTrackingEvents().trackings.add(tracking);
		}else if(tagMatches(name, "VideoClicks")) {

			// VideoClicks and the tags below have no linearIndex check, so when one comes before
			// any Linear in the current Creative, get(-1) throws and parse returns null.
			Linear linear = VastParser.currentLinear(vast);
			linear.setVideoClicks(new VideoClicks());
		}else if(tagMatches(name, "ClickThrough")) {

			Linear linear = VastParser.currentLinear(vast);
			// Needs an earlier VideoClicks in the same Linear; otherwise getVideoClicks() returns
			// null and the parse fails.
			linear.getVideoClicks().setClickThrough(xmlPullParser.nextText());
		}else if(tagMatches(name, "ClickTracking")) {

			Linear linear = VastParser.currentLinear(vast);
			linear.getVideoClicks().getClickTrackings().add(xmlPullParser.nextText());
		}else if(tagMatches(name, "MediaFiles")) {

			Linear linear = VastParser.currentLinear(vast);
			linear.setMediaFiles(new MediaFiles());
		}else if(tagMatches(name, "MediaFile")) {

			Linear linear = VastParser.currentLinear(vast);
			MediaFile mediaFile = new MediaFile();
			// Attributes are stored as the strings written; a missing one is stored as null.
			mediaFile.setBitrate(xmlPullParser.getAttributeValue(null, "bitrate"));
			mediaFile.setDelivery(xmlPullParser.getAttributeValue(null, "delivery"));
			mediaFile.setHeight(xmlPullParser.getAttributeValue(null, "height"));
			mediaFile.setId(xmlPullParser.getAttributeValue(null, "id"));
			mediaFile.setType(xmlPullParser.getAttributeValue(null, "type"));
			mediaFile.setWidth(xmlPullParser.getAttributeValue(null, "width"));
			mediaFile.setUrl(xmlPullParser.nextText());
			// Needs an earlier MediaFiles in the same Linear for this list to exist.
			linear.getMediaFiles().getMediaFiles().add(mediaFile);
		}
	}

	/**
	 * Matching ignores case, so VAST, Vast and vast all match the root.
	 */
	private static boolean tagMatches(String tag, String name) {
		return tag.equalsIgnoreCase(name);
	}

	/**
	 * Each lookup walks Ad, InLine, Creatives, Creative and Linear. A missing level, or an index
	 * still at -1, throws and fails the parse.
	 */
	private static Linear currentLinear(Vast vast) {
		Creative creative = VastParser.currentCreative(vast);
		return creative.getLinears().get(VastParser.linearIndex);
	}

	private static Creative currentCreative(Vast vast) {
		Creatives creatives = VastParser.currentCreatives(vast);
		return creatives.getCreatives().get(VastParser.creativeIndex);
	}

	private static Ad currentAd(Vast vast) {
		return vast.ads.get(VastParser.adIndex);
	}

	private static Creatives currentCreatives(Vast vast) {
		InLine inLine = VastParser.currentInLine(vast);
		return inLine.getCreatives();
	}

	private static InLine currentInLine(Vast vast) {
		Ad ad = VastParser.currentAd(vast);
		return ad.getInLine();
	}
}
