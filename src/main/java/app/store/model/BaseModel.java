/*
 * Empty supertype that bounds ModelTable's type parameter. It holds no fields.
 */
package app.store.model;

public class BaseModel {
}
