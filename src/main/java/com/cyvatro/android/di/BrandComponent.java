/*
 * Empty interface that AppComponent extends; it adds no methods to the graph.
 */
package com.cyvatro.android.di;

public interface BrandComponent {
}
