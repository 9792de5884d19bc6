// Stand-in for the platform's MetaCategory (kinds of stored metadata).
package kd.bos.metadata.dao;

public enum MetaCategory {
    Entity
}
