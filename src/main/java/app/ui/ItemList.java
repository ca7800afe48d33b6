package app.ui;

import java.util.ArrayList;

import landing.LandingSection;
import m5.a_2;

public class ItemList extends a_2<ArrayList<LandingSection>> {

}
