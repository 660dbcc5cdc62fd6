package com.selvibex.core.city.entities;

/**
 * An attraction; all its fields are the shared ones.
 */
public class AttractionEntity extends BaseCityEntity {
}
