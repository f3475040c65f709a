// Stand-in for the NutNFC SDK's transit card (com.nutnfc.card.bean.TrafficCard): a card without a
// payment application that has the electronic purse file (DF 1001) of a transit card.
package com.nutnfc.card.bean;

public class TrafficCard extends Card {
}
