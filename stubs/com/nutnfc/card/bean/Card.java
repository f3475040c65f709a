// Stand-in for the NutNFC SDK's card (com.nutnfc.card.bean.Card): a card read over the phone's NFC.
package com.nutnfc.card.bean;

public class Card {
}
