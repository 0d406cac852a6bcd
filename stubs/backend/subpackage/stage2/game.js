// The second stage of the game, loaded as a subpackage.
var stage2 = {levels: [4, 5, 6]};
