// Stand-in for the platform's AlterTableUtil: table schemas read from the stand-in database.
package kd.bos.metadata.dao;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import kd.bos.dataentity.metadata.database.DbMetadataTable;
import kd.bos.standin.State;

public class AlterTableUtil {

    /** The table's columns by lower-case name, or null when there is no such table. */
    public static DbMetadataTable getTableSchema(String dbRouteKey, String tableName, boolean loadIndex) {
        DbMetadataTable table = new DbMetadataTable();
        try (PreparedStatement ps = State.db().prepareStatement(
                "select column_name, data_type from information_schema.columns where upper(table_name) = upper(?)")) {
            ps.setString(1, tableName);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    table.getColumns().put(rs.getString(1).toLowerCase(), rs.getString(2));
                }
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
        return table.getColumns().isEmpty() ? null : table;
    }
}
