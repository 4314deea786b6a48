/*
 * Maps the card list answer; each entry pairs an iccid with an alias, and only getters are
 * offered.
 */
package com.app.chonglangbao.model;

import java.util.List;

/**
 * Answer of /v1/cards/users: the cards bound to the user.
 */
public class BindCard {

    private List<CardsEntity> cards;

    public List<CardsEntity> getCards() {
        return cards;
    }

    public static class CardsEntity {
        private String iccid;
        private String alias;

        public String getIccid() {
            return iccid;
        }

        public String getAlias() {
            return alias;
        }
    }
}
