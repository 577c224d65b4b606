// Generic form detector. stickyDetect(doc) returns the groups of fields the app can fill:
//   {type: 'login', container, user, pass}        one password field (pass is null on a page
//                                                  that asks for the user name first)
//   {type: 'registration', container, pass, confirm, above, under}
//                                                  two or more password fields; above/under are
//                                                  the text fields before and after the first
//   {type: 'identity', identityType, container, fields: [{input, key}]}
//                                                  personal or card data, no password field
var stickyIdentityPatterns = [
    ['identity_CreditCard_CardNumber', /cc-number|card.?num/i],
    ['identity_CreditCard_ValidationCode', /cc-csc|cvv|cvc|security.?code/i],
    ['identity_CreditCard_CardUserName', /cc-name|card.?holder|name.?on.?card/i],
    ['identity_WebPerson_Email', /e-?mail/i],
    ['identity_Person_FirstName', /given-name|first.?name|fname/i],
    ['identity_Person_MiddleName', /additional-name|middle.?name/i],
    ['identity_Person_LastName', /family-name|last.?name|lname|surname/i],
    ['identity_Business_CompanyName', /organization|company/i],
    ['identity_Address_AddressLine2', /address-line2|address.?2/i],
    ['identity_Address_AddressLine1', /address-line1|street|address.?1|^address$/i],
    ['identity_Address_City', /address-level2|city|town/i],
    ['identity_Address_State', /address-level1|state|province|region/i],
    ['identity_Address_Zip', /postal|zip/i],
    ['identity_Address_Country', /country/i],
    ['identity_Person_CellularPhone', /^tel|phone|mobile/i],
    ['identity_Person_FullName', /^name$|full.?name/i]
];

function stickyIdentityKey(input) {
    var attributes = [input.getAttribute('autocomplete'), input.name, input.id, input.getAttribute('type')];
    for (var p = 0; p < stickyIdentityPatterns.length; p++) {
        for (var a = 0; a < attributes.length; a++) {
            if (attributes[a] && stickyIdentityPatterns[p][1].test(attributes[a])) {
                return stickyIdentityPatterns[p][0];
            }
        }
    }
    return null;
}

function stickyIsShown(input) {
    if (input.disabled || input.type === 'hidden') { return false; }
    var style = window.getComputedStyle ? window.getComputedStyle(input) : null;
    return !style || (style.display !== 'none' && style.visibility !== 'hidden');
}

function stickyIsText(input) {
    var type = (input.getAttribute('type') || 'text').toLowerCase();
    return type === 'text' || type === 'email' || type === 'tel' || type === 'number' || type === 'url';
}

function stickyLooksLikeUser(input) {
    var text = [input.name, input.id, input.getAttribute('autocomplete'), input.getAttribute('type')].join(' ');
    return /user|login|e-?mail|account|identifier/i.test(text);
}

function stickyDetect(doc) {
    var containers = [];
    var lists = [];
    var inputs = doc.getElementsByTagName('input');
    for (var i = 0; i < inputs.length; i++) {
        var input = inputs[i];
        if (!stickyIsShown(input) || !(input.type === 'password' || stickyIsText(input))) { continue; }
        var container = input.form || doc.body;
        var index = containers.indexOf(container);
        if (index < 0) {
            index = containers.length;
            containers.push(container);
            lists.push([]);
        }
        lists[index].push(input);
    }

    var groups = [];
    for (var c = 0; c < containers.length; c++) {
        var list = lists[c];
        var passwords = [];
        for (var j = 0; j < list.length; j++) {
            if (list[j].type === 'password') { passwords.push(list[j]); }
        }
        var firstPassword = passwords.length ? list.indexOf(passwords[0]) : -1;

        if (passwords.length >= 2) {
            var above = [];
            var under = [];
            for (var k = 0; k < list.length; k++) {
                if (list[k].type === 'password') { continue; }
                (k < firstPassword ? above : under).push(list[k]);
            }
            groups.push({type: 'registration', container: containers[c], pass: passwords[0],
                confirm: passwords[1], above: above, under: under});
        } else if (passwords.length === 1) {
            var user = null;
            for (var m = firstPassword - 1; m >= 0 && !user; m--) { user = list[m]; }
            for (var n = firstPassword + 1; n < list.length && !user; n++) { user = list[n]; }
            groups.push({type: 'login', container: containers[c], user: user, pass: passwords[0]});
        } else {
            var fields = [];
            var card = false;
            for (var f = 0; f < list.length; f++) {
                var key = stickyIdentityKey(list[f]);
                if (key) {
                    fields.push({input: list[f], key: key});
                    card = card || key.indexOf('identity_CreditCard') === 0;
                }
            }
            if (fields.length >= 2) {
                groups.push({type: 'identity', identityType: card ? 'identity_cc' : 'identity',
                    container: containers[c], fields: fields});
            } else if (list.length <= 2) {
                for (var u = 0; u < list.length; u++) {
                    if (stickyLooksLikeUser(list[u])) {
                        groups.push({type: 'login', container: containers[c], user: list[u], pass: null});
                        break;
                    }
                }
            }
        }
    }
    return groups;
}
