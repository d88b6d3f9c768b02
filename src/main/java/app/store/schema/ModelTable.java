/*
 * Marker interface that links a table class to the BaseModel type it stores.
 */
package app.store.schema;

import app.store.model.BaseModel;

public interface ModelTable<T extends BaseModel> {
}
