package com.evteza.kkshare.utils;

import com.evteza.kkshare.been.UserHistory;
import java.util.ArrayList;
import java.util.List;

/** The "history_" manifest (issue 7 fills it). */
public class HistoryParser {
	public static List<UserHistory> Xml2History(String path) throws Exception { return new ArrayList<UserHistory>(); }
}
