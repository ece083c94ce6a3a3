/*
 * API result that carries the member flag and a member time string.
 */
package com.melnodex.games.aiword.ui.model;

public class Vip extends ApiResult {
  public   boolean isVip ;
  public   String viptime ;
}
