/* TMScreen's keypad: the key pressed goes back to TMScreen as its command. */
function test() {
	var key = window.event.target || window.event.srcElement;
	location.href = "TMScreen?command=" + encodeURIComponent(key.value);
}
