/*
 * Parses a topology XML document with SAX into map areas, their shapes, disputed border lines and
 * named topo views. A shape element opens a Shape that the following points and triangles elements
 * fill through the shared current-shape field, and a line element builds a border the same way;
 * areas are keyed by the first two characters of the shape id. Each topo element builds a TopoData
 * from the areas and borders parsed so far, sharing, filtering or joining them by its id, so topo
 * elements must come after the data they use. endDocument computes area centers, and getToposMap
 * returns the topos in document order.
 */
package com.allario.opengl.map.topo;

import android.graphics.Point;
import android.graphics.PointF;

import com.allario.opengl.map.TopoData;
import com.almeza.common.util.Logg;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class TopoHandler extends DefaultHandler {

	private List<Shape> mShapes = new ArrayList<Shape>();

	/**
	 * Current shape; points and triangles elements write into it, so they must follow their shape
	 * element.
	 */
	private Shape shape;
	private Map<String, MapArea> mMapAreas = new LinkedHashMap<String, MapArea>();
	private List<DisputBorder> mDisputableBorders = new ArrayList<DisputBorder>();

	private DisputBorder mDisputable;

	/**
	 * Insertion-ordered by topo id; a later topo with the same id replaces the earlier one.
	 */
	private Map<String, TopoData> mTopos = new LinkedHashMap<String, TopoData>();

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attr) throws SAXException {
		if (qName.equalsIgnoreCase("shape")) {

			// Area key is the id's two-character prefix, so shapes with ids starting with the same
			// two characters share one area.
			String currentAreaID = attr.getValue("id").substring(0, 2);

			if (!(attr.getValue("id").toUpperCase(Locale.ENGLISH).contains("CLICK"))) {
				MapArea currentArea = mMapAreas.get(currentAreaID);
				if (currentArea == null) {
					currentArea = new MapArea(currentAreaID);
					mMapAreas.put(currentAreaID, currentArea);
				}

				shape = new Shape(attr.getValue("id"));
				currentArea.addShape(shape);
			} else {
				// Click shapes attach to an area created by an earlier non-click shape with the
				// same prefix.
				MapArea currentArea = mMapAreas.get(currentAreaID);
				shape = new Shape(attr.getValue("id"));
				Logg.d(" created click shape = " + shape.getId());
				currentArea.addClickShape(shape);
			}
		}

		if (qName.equalsIgnoreCase("center")) {
			String currentAreaID = attr.getValue("Id");
			MapArea currentArea = mMapAreas.get(currentAreaID);
			if(currentArea != null) {
                // Value is "x,y" as fractions of the area's bounding box, applied later by
                // calcTopoCenter.
                String[] values = attr.getValue("Value").split(",");
                PointF pf = new PointF(Float.parseFloat(values[0]), Float.parseFloat(values[1]));
                currentArea.setRelativeCenter(pf);
            } else {
                Logg.e(" Not found area for center ID = " + currentAreaID);
            }

		}

		if (qName.equalsIgnoreCase("points")) {
			String bordersLine = attr.getValue("borders");
			String userDataLine = attr.getValue("data");

			// Both attributes are needed; borders holds space-separated shorts and data holds
			// space-separated "x,y" pairs, so "1,2 3.5,4" gives two points.
			if (bordersLine != null && userDataLine != null) {
				String[] borders = bordersLine.split(" ");

				List<Short> bordersIndexes = new ArrayList<Short>(borders.length);

				for (String b : borders) {
					bordersIndexes.add(Short.valueOf(b));
				}
				shape.setBorders(bordersIndexes);

				String[] pointsData = userDataLine.split(" ");

				List<PointF> points = new ArrayList<PointF>(pointsData.length);

				for (String pointLine : pointsData) {
					String[] coords = pointLine.split(",");
					PointF pf = new PointF(Float.parseFloat(coords[0]), Float.parseFloat(coords[1]));
					points.add(pf);
				}
				shape.setPoints(points);
			}
		}
		if (qName.equalsIgnoreCase("triangles")) {

			String userDataLine = attr.getValue("data");
			if (userDataLine != null) {
				String[] dataString = userDataLine.split(" ");

				List<Short> indexes = new ArrayList<Short>();
				for (String index : dataString) {
					indexes.add(Short.valueOf(index));

				}
				shape.setIndexes(indexes);
			}
		}

		// The border is only recorded in endElement, after its points are parsed.
		if (qName.equalsIgnoreCase("line")) {
			String id = attr.getValue("id");
			String pointsLine = attr.getValue("points");
			String[] pointsData = pointsLine.split(" ");
			List<PointF> points = new ArrayList<PointF>(pointsData.length);

			for (String pointLine : pointsData) {
				String[] coords = pointLine.split(",");
				PointF pf = new PointF(Float.parseFloat(coords[0]), Float.parseFloat(coords[1]));
				points.add(pf);
			}

			mDisputable = new DisputBorder(id);
			mDisputable.setPoints(points);
		}

		if (qName.equalsIgnoreCase("topo")) {
			Point shift = new Point(Integer.valueOf(attr.getValue("left")), Integer.valueOf(attr.getValue("top")));
			Point size = new Point(Integer.valueOf(attr.getValue("width")), Integer.valueOf(attr.getValue("height")));
			TopoData td = new TopoData(attr.getValue("id"), size, shift);

			// WORLD shares the live area map and border list, so areas and lines parsed after this
			// element appear in it too.
			if (td.getId().equalsIgnoreCase("WORLD")) {
				td.setAreasMap(mMapAreas);
				td.setDisputableBorders(mDisputableBorders);
			}

			if ((td.getId().equalsIgnoreCase("WORLD_JOINED_DK_GL")) || (td.getId().equalsIgnoreCase("WORLD_JOINED_MBLD"))) {

				// Entries are separated by ';': the code sits between '=' and '[', areas between
				// '(' and ')', the center between '[' and ']', and a leading '-' deletes the
				// sources; "-(AA,BB)=NC[0.5,0.4]" merges AA and BB into NC centered at 0.5,0.4.
				String joinAtr = attr.getValue("join");
				if (joinAtr != null) {
					String[] countries = joinAtr.split(";");
					for (String comJD : countries) {
						String countryCodeNew = comJD.substring(comJD.indexOf("=") + 1, comJD.indexOf("["));

						String[] areas = comJD.substring(comJD.indexOf("(") + 1, comJD.indexOf(")")).split(",");
						boolean isDeleteOld = (comJD.substring(0, 1).equals("-"));

						String[] coords = comJD.substring(comJD.indexOf("[") + 1, comJD.indexOf("]")).split(",");

						PointF center = new PointF(Float.parseFloat(coords[0]), Float.parseFloat(coords[1]));

						// The first call starts from a copy of mMapAreas, each later one from the
						// areas map of td the earlier entries left, and replaces it.
						joinAreas(td, Arrays.asList(areas), isDeleteOld, countryCodeNew, center);
					}

				}
			}

			if (td.getId().equalsIgnoreCase("LAC")) {

				// Only areas already parsed are picked, by exact id, in the order they were first
				// seen; the MapArea objects are shared with WORLD.
				List<String> lacCountries = Arrays.asList(attr.getValue("countries").split(","));

				Map<String, MapArea> mLacAreas = new LinkedHashMap<String, MapArea>();
				td.setAreasMap(mLacAreas);

				for (MapArea ma : mMapAreas.values()) {
					if (lacCountries.contains(ma.getId())) {
						mLacAreas.put(ma.getId(), ma);
					}
				}
			}

			if (td.getId().equalsIgnoreCase("AFRICA")) {

				String countriesAtr = attr.getValue("countries");
				// Border ids match by substring, so a border matching two listed entries is added
				// twice.
				String disputedAtr = attr.getValue("dusputedborders");
				List<String> countries = Arrays.asList(countriesAtr.split(","));

				Map<String, MapArea> mAreas = new LinkedHashMap<String, MapArea>();
				td.setAreasMap(mAreas);

				for (MapArea ma : mMapAreas.values()) {
					if (countries.contains(ma.getId())) {
						mAreas.put(ma.getId(), ma);
					}
				}

				List<String> disputed = Arrays.asList(disputedAtr.split(","));
				List<DisputBorder> borders = new ArrayList<DisputBorder>();
				td.setDisputableBorders(borders);

				for (DisputBorder border : mDisputableBorders) {
					for (String dst : disputed) {
						if (border.getId().contains(dst)) {
							borders.add(border);
						}

					}
				}

			}

			mTopos.put(td.getId(), td);

		}

		super.startElement(uri, localName, qName, attr);
	}

	/**
	 * Merges the listed areas' shapes, sharing the same Shape objects, under newCC in a copy of
	 * the topo's area map (of mMapAreas before its first join); isDeleteOld removes the sources
	 * from the copy only.
	 */
	private void joinAreas(TopoData tt, List<String> oldCCs, boolean isDeleteOld, String newCC, PointF center) {

		// Working on a copy keeps removals and the new area out of mMapAreas and any other topo's
		// map.
		Map<String, MapArea> joinMap = new LinkedHashMap<String, MapArea>(tt.getAreasMap() != null ? tt.getAreasMap() : mMapAreas);

		MapArea joinArea = new MapArea(newCC);
		for (String old : oldCCs) {
			MapArea oldArea = joinMap.get(old);
			if (isDeleteOld) {
				joinMap.remove(old);
			}
			for (Shape sh : oldArea.getShapes()) {
				joinArea.addShape(sh);
			}
		}

		joinArea.setRelativeCenter(center);

		// Computed here because joined areas live only in the topo's map, which endDocument never
		// visits.
		calculateTopoCenter(joinArea);

		joinMap.put(joinArea.getId(), joinArea);
		tt.setAreasMap(joinMap);
		// Joined topos get the full shared border list, including lines parsed later.
		tt.setDisputableBorders(mDisputableBorders);

	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		if (qName.equalsIgnoreCase("shape")) {
			// Only shapes with borders, points and triangle indexes reach mShapes; areas keep
			// every shape regardless.
			if ((shape.getBorders().size() > 0) && (shape.getPoints().size() > 0) && (shape.getIndexes().size() > 0)) {
				mShapes.add(shape);
			}
		}

		if (qName.equalsIgnoreCase("line")) {
			if (mDisputable.getPoints().size() > 0) {
				mDisputableBorders.add(mDisputable);
			}
		}

		super.endElement(uri, localName, qName);
	}

	@Override
	public void endDocument() throws SAXException {
		// Runs after all points are known, so each center uses the area's complete bounding box.
		for (MapArea ma : mMapAreas.values()) {
			calculateTopoCenter(ma);
		}

        for (MapArea ma : mMapAreas.values()) {
            if(ma.getTopoCenter() == null){
                Logg.e("  TopoHandler.  area "+ ma.getId()+" do not have center");

            }
        }
		super.endDocument();
	}

	private void calculateTopoCenter(MapArea ma) {
		// Sentinel bounds; an area with no points keeps them, so right - left overflows to
		// negative infinity and the center becomes infinite.
		float minX = Float.MAX_VALUE;
		float maxX = -Float.MAX_VALUE;
		float minY = Float.MAX_VALUE;
		float maxY = -Float.MAX_VALUE;

		for (Shape s : ma.getShapes()) {
			for (PointF p : s.getPoints()) {
				minX = Math.min(minX, p.x);
				maxX = Math.max(maxX, p.x);
				minY = Math.min(minY, p.y);
				maxY = Math.max(maxY, p.y);

			}
		}

		ma.calcTopoCenter(minX, minY, maxX, maxY);

	}

	public Map<String, TopoData> getToposMap() {
		return mTopos;
	}

}
