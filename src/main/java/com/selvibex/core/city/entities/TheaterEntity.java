package com.selvibex.core.city.entities;

/**
 * A movie theater. Its name and address are the inherited ones.
 */
public class TheaterEntity extends BaseCityEntity {
}
