package com.ixtador.entity;

import com.ixtador.core.database.AbstractDatabaseFactory;
import com.ixtador.core.database.Database;
import com.ixtador.util.Logger;

import java.sql.ResultSet;
import java.util.Collection;
import java.util.Vector;

/**
 * The entity types known to the application, from the entitytype table.
 */
public class EntityType {

	static Logger cat = new Logger(EntityType.class.getName());

	/**
	 * The id of every entity type. A database failure is unchecked, since the callers load it
	 * while their class loads.
	 */
	public static Collection<String> getAllEntityTypes() {
		Database dbObj = null;
		Vector<String> ids = new Vector<String>();
		try {
			dbObj = AbstractDatabaseFactory.getDefaultFactory().createDatabase(EntityType.class.getName(), "getAllEntityTypes");
			ResultSet rs = dbObj.executeQuery("select entitytypeid from entitytype order by entitytypeid");
			while (rs.next()) {
				ids.add(rs.getString("entitytypeid"));
			}
			return ids;
		} catch (Exception e) {
			throw new RuntimeException("Unable to load the entity types: " + e.getMessage(), e);
		} finally {
			try {
				if (dbObj != null) dbObj.close();
			} catch (Exception e) {
				cat.error("Error closing dbObj " + e);
			}
		}
	}
}
