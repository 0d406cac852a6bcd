package com.pelnefen.game.base.model;

/**
 * <p>
 * Description: 空的Model类
 * </p>
 * 
 */
public class EmptyModel {

}
